/*
 * Registers a QRCompleteHandler callback with whatever implements this interface.
 */
package ch.zvv.nachtzuschlag.zxing;

public interface QRCompleteListener {
    void addCallbackListener(QRCompleteHandler listener);
}
