// Stand-in for the publisher SDK's InitCallback (the SDK is not served anywhere).
package callbacks;

public interface InitCallback {
    void onSuccess();
    void onFailed();
}
