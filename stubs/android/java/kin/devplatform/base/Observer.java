// Stand-in for the Kin SDK (payment service): observer of a value such as the balance.
package kin.devplatform.base;

public interface Observer<T> {
    void onChanged(T value);
}
