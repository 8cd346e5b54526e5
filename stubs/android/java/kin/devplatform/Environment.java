// Stand-in for the Kin SDK (payment service): the Kin environment handed to Kin.start.
package kin.devplatform;

public final class Environment {

    private static final Environment PRODUCTION = new Environment();

    private Environment() {
    }

    public static Environment getProduction() {
        return PRODUCTION;
    }
}
