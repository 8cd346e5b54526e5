// Stand-in for MaterialRangeBar: formats a pin value for display.
package com.appyvet.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
