/*
 * Callback that receives a string result, such as the URL matched by PaymentWebClient.
 */
package ch.zvv.nachtzuschlag.controls;

public interface PaymentFinished {
    void run(String returnValue);
}
