// Stand-in for the publisher SDK's RewardAdCallback (the SDK is not served anywhere).
package callbacks;

public interface RewardAdCallback {
    void onAdShow();
    void onAdClick();
    void onRewarded();
    void onRewardFailed();
    void onAdClose();
    void onError(int errCode, String message);
}
