// Stand-in for the publisher SDK's UserManager: the account that the sign-in stand-in signed in.
package user;

public class UserManager {
    private static final UserManager instance = new UserManager();
    private int userId;
    private String userData = "";

    public static UserManager getInstance() {
        return instance;
    }

    public int getUserId() {
        return userId;
    }

    /** The user's data as a JSON object string; empty when nobody is signed in. */
    public String getUserData() {
        return userData;
    }

    public void setUser(int id, String data) {
        userId = id;
        userData = data;
    }
}
