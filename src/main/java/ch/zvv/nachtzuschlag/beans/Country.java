package ch.zvv.nachtzuschlag.beans;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Maps a country element of the metadata regions; its region elements sit inline under it. The
 * list is never null, so a country without regions reads as an empty list.
 */
@Element(name = "country")
public class Country {

	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;
	@ElementList(inline = true, required = false)
	private List<Region> list = new ArrayList<Region>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Region> getList() {
		return list;
	}

	public void setList(List<Region> list) {
		this.list = list;
	}
}
