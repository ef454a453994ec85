/*
 * Group record read from XML, with an optional id and name that are null when the attributes are
 * absent.
 */
package ch.zvv.nachtzuschlag.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "licenceHolderGroup")
public class LicenceHolderGroup {
	
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
}
