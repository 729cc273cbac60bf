// Stand-in for the publisher SDK's ExitCallback (the SDK is not served anywhere).
package callbacks;

public interface ExitCallback {
    void onConfirm();
    void onCancel();
}
