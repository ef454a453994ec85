/*
 * Contract for an object that produces a Route.
 */
package ch.zvv.nachtzuschlag.maps;

public interface Parser {
    public Route parse();
}
