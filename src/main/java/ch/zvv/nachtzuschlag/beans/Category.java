package ch.zvv.nachtzuschlag.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Maps a category element of the metadata. The id must be present, because the lookups compare it
 * without a null check.
 */
@Element(name = "category")
public class Category {

	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String imageUrl;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
