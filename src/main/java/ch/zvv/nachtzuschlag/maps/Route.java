package ch.zvv.nachtzuschlag.maps;

/**
 * The result of a Parser. Nothing builds or reads one yet, so it holds nothing.
 */
public class Route {
}
