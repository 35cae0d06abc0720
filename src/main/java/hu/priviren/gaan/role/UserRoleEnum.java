package hu.priviren.gaan.role;

/**
 * A subscription type: the value is its column in FunctionEnabled's authorizedMatrix. Column 0 is
 * the registered user without a subscription (radios, artist search, favourite artists and radios);
 * column 1, where every function is allowed, is the subscriber's.
 */
public enum UserRoleEnum {
    REGISTERED(0);

    private int value;

    UserRoleEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
