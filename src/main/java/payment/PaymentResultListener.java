package payment;

/**
 * Receives one result: a chosen payment gate (PaymentMethod), an Intent to start, or the server's
 * JSON answer; the licence request passes a Boolean and the font loader its TypefaceResult.
 */
public interface PaymentResultListener {
    /**
     * Receivers must check the result's type before casting it.
     */
    void onPaymentResult(Object result);
}
