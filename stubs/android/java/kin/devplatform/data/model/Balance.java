// Stand-in for the Kin SDK (payment service): a wallet balance.
package kin.devplatform.data.model;

import java.math.BigDecimal;

public class Balance {

    private final BigDecimal amount;

    public Balance(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
