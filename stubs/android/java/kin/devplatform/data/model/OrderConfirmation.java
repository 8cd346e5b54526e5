// Stand-in for the Kin SDK (payment service): confirmation of a completed order.
package kin.devplatform.data.model;

public class OrderConfirmation {
}
