package ch.zvv.nachtzuschlag.beans;

/**
 * Pairs a location with its distance; both are fixed at construction.
 */
public class LocationDistance {

	private Location location;
	private float distance;

	public LocationDistance(Location location, float distance) {
		this.location = location;
		this.distance = distance;
	}
}
