/*
 * Codes the three kinds of contract row as integers 0, 1 and 2.
 */
package io.orange.exchange.mvp.enums

/**
 * Kind of a contract row. TYPE_STORAGE is 0 because position rows are never given a type and keep
 * the default; hang orders and records are marked by the screen that loads them.
 */
enum class ContractOrderType(val code: Int) {
    TYPE_STORAGE(0),
    STATUS_HANG_ORDER(1),
    STATUS_RECORD(2);

    /**
     * type and value are two names that both return code.
     */
    val type: Int
        get() = code

    val value: Int
        get() = code
}
