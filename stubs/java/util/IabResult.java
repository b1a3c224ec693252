package util;

/*
 * Stand-in for IabResult of the classic in-app billing sample (util.IabHelper and its companions,
 * which apps copy in as source; no registry serves them). Holds a billing response code; code 0
 * (BILLING_RESPONSE_RESULT_OK) is success. The message is not kept, as nothing reads it.
 */
public class IabResult {
    private final int response;

    public IabResult(int response, String message) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
