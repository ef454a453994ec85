/*
 * Callback that receives a scanned code's format and its text contents.
 */
package ch.zvv.nachtzuschlag.zxing;

public  interface QRCompleteHandler {
    void onQRComplete(String format, String contents);
}
