package sms;

/**
 * Receives the text of an SMS caught by the SMS Retriever, or the reason none came.
 */
public interface SmsListener {
    void onSmsReceived(String message);

    /**
     * Carries the failure reason, not SMS text.
     */
    void onSmsFailed(String message);
}
