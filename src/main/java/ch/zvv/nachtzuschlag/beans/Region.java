package ch.zvv.nachtzuschlag.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Maps a region element inside a country. The name is matched against Location.state. selected is
 * not mapped from XML; Metadata.updateData sets it from the stored push regions.
 */
@Element(name = "region")
public class Region {

	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;

	private boolean selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
