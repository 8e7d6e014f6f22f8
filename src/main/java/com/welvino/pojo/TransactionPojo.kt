package com.welvino.pojo

/**
 * One history row. For recharge summaries transactionType holds the operator and balance holds
 * the recharge status.
 */
data class TransactionPojo(
    var transactionId: String,
    var transactionType: String,
    var narration: String,
    var amount: String,
    var balance: String,
    var dateTime: String
)
