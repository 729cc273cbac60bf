// Stand-in for the publisher SDK's ShareManager: only its result listener is used.
package share;

public class ShareManager {
    public interface ResultListener {
        /** ret is 0 when the share started, non-zero when it could not. */
        void onResult(int ret, String msg);
    }
}
