// Part of a stand-in for the company's server (the real one can't be had here), for tests and
// local runs. This file: the member panel's repurchase and product-request carts and orders, from
// a franchise or from the company (server-api 5.9), the franchise order report and its invoice
// page, each worked out from the stored products, carts and orders.
package com.welvino.stub

import com.google.gson.JsonObject

/** A product: DP is the member price (GST on top, split CGST/SGST), BV the business volume of one piece. */
class RepurchaseProduct(var Id: String = "", var ProductName: String = "", var MRP: Double = 0.0, var DP: Double = 0.0,
              var GST: Double = 0.0, var BV: Double = 0.0)

/** A franchise (store) run by MemberID, selling the Products named. */
class Franchise(var FranchiseID: String = "", var Name: String = "", var FranchiseMainId: String = "", var MemberID: String = "",
                var Products: MutableList<String> = mutableListOf())

/** A cart line; Kind is "repurchase" or "activation", FranchiseID "0" when buying from the company. */
class RepurchaseCartLine(var Id: String = "", var MemberID: String = "", var Kind: String = "", var FranchiseID: String = "0",
               var ProductId: String = "", var Quantity: Int = 0)

/** An order placed from a cart; PaymentMode wallet (paid) or cash (payment pending). */
class RepurchaseOrder(var Id: String = "", var MemberID: String = "", var Kind: String = "", var FranchiseID: String = "0",
                      var Lines: MutableList<RepurchaseCartLine> = mutableListOf(), var NetAmount: Double = 0.0, var BV: Double = 0.0,
                      var PaymentMode: String = "", var Shipping: MutableMap<String, String> = mutableMapOf(),
                      var AddDate: String = "", var Status: String = "Pending")

/** This domain's own state (seed/repurchase.json); nextId numbers cart lines and orders. */
class RepurchaseState(var products: MutableList<RepurchaseProduct> = mutableListOf(), var franchises: MutableList<Franchise> = mutableListOf(),
                      var carts: MutableList<RepurchaseCartLine> = mutableListOf(), var orders: MutableList<RepurchaseOrder> = mutableListOf(),
                      var nextId: Int = 1)

val repurchase = domain<RepurchaseState>("repurchase")

/** The ListType RequestStatusActivity compares for activation product orders. */
const val ACTIVATION_PRODUCT_STATUS = "Activation Product Request Status"

fun registerRepurchase(s: StubServer) {
    val st = { repurchase.state }
    s.on("getRePurchaseFromFranchiseList") {
        ok("", "data" to st().franchises.map { json("FranchiseID" to it.FranchiseID, "Name" to it.Name, "FranchiseMainId" to it.FranchiseMainId) })
    }
    s.on("getRePurchaseFromFranchiseProductList") { r ->
        franchise(r.str("FranchiseId"))?.let { f -> ok("", "data" to f.Products.mapNotNull(::product).map(::productRow)) }
            ?: fail("Select a franchise")
    }
    s.on("getRePurchaseFromAdminProductList") { ok("", "data" to st().products.map(::productRow)) }

    s.onMember("rePurchaseFromFranchiseAddProductDPMRP") { r, m -> add(m, "repurchase", r.str("FranchiseId"), r.str("ProductId"), r.str("Quantity")) }
    s.onMember("Activation_rePurchaseFromFranchiseAddProductDPMRP") { r, m ->
        add(m, "activation", r.str("FranchiseId"), r.str("ProductId"), r.str("Quantity"))
    }
    s.onMember("rePurchaseFromAdminAddProductDPMRP") { r, m -> add(m, "repurchase", "0", r.str("ItemId"), r.str("qty")) }
    s.onMember("Activation_rePurchaseFromAdminAddProductDPMRP") { r, m -> add(m, "activation", "0", r.str("ProductId"), r.str("Quantity")) }

    s.onMember("getCartmlm") { r, m -> ok("", "Data" to cart(m, "repurchase", r.str("Franchiseid")).map(::lineRow)) }
    // Also answers Activation_GetCartMLM: names are matched ignoring case.
    s.onMember("Activation_getCartmlm") { r, m -> ok("", "Data" to cart(m, "activation", r.str("Franchiseid")).map(::lineRow)) }
    s.onMember("getDeleteCartMLM") { r, m -> delete(m, "repurchase", r.str("ItemId")) }
    s.onMember("Activation_getDeleteCartMLM") { r, m -> delete(m, "activation", r.str("ItemId")) }

    s.onMember("rePurchaseFromFranchise") { r, m -> order(m, "repurchase", r.str("FranchiseId"), r) }
    s.onMember("Activation_rePurchaseFromFranchise") { r, m -> order(m, "activation", r.str("FranchiseId"), r) }
    s.onMember("rePurchaseFromAdmin") { r, m -> order(m, "repurchase", "0", r) }
    s.onMember("Activation_rePurchaseFromAdmin") { r, m -> order(m, "activation", "0", r) }

    // The orders placed with the member's franchises: rows under Data, and the same as credits under data.
    s.onMember("getFranchiseOrderReport") { r, m ->
        val mine = st().franchises.filter { it.MemberID == m.MemberID }.map { it.FranchiseID }
        val orders = st().orders.filter { it.FranchiseID in mine && inRange(it.AddDate, r) }
        var balance = 0.0
        val credits = orders.map { o ->
            balance += o.NetAmount
            json("Factor" to "Cr", "MemberID" to o.MemberID, "amount" to o.NetAmount, "balance" to balance, "date" to o.AddDate,
                "narration" to "Order ${o.Id} from ${Store.findMember(o.MemberID)?.Name}")
        }
        if (orders.isEmpty()) fail("No record found") else ok("", "Data" to orders.map(::franchiseRow), "data" to pageRows(credits, r))
    }
    s.pages["/Administrator/CustomerPanel/PurchaseInvoice.aspx"] = { q -> st().orders.firstOrNull { it.Id == q["id"] }?.let(::invoice) }
}

/** The BV of the member's orders in the request's date range. */
fun repurchaseBV(m: Member, r: JsonObject): Double =
    repurchase.state.orders.filter { it.MemberID == m.MemberID && inRange(it.AddDate, r) }.sumOf { it.BV }

private fun product(id: String) = repurchase.state.products.firstOrNull { it.Id == id }
private fun franchise(id: String) = repurchase.state.franchises.firstOrNull { it.FranchiseID == id }

private fun cart(m: Member, kind: String, franchiseId: String) =
    repurchase.state.carts.filter { it.MemberID == m.MemberID && it.Kind == kind && it.FranchiseID == franchiseId }

private fun add(m: Member, kind: String, franchiseId: String, productId: String, quantity: String): JsonObject {
    val qty = quantity.trim().toIntOrNull() ?: 0
    val sold = if (franchiseId == "0") repurchase.state.products.map { it.Id } else franchise(franchiseId)?.Products ?: emptyList<String>()
    return when {
        productId !in sold || product(productId) == null -> fail("This product is not sold here")
        qty <= 0 -> fail("Enter a valid quantity")
        else -> {
            cart(m, kind, franchiseId).firstOrNull { it.ProductId == productId }?.let { it.Quantity += qty }
                ?: repurchase.state.carts.add(RepurchaseCartLine("C" + repurchase.state.nextId++, m.MemberID, kind, franchiseId, productId, qty))
            ok("Product added to cart")
        }
    }
}

private fun delete(m: Member, kind: String, lineId: String): JsonObject =
    if (repurchase.state.carts.removeIf { it.Id == lineId && it.MemberID == m.MemberID && it.Kind == kind }) ok("Product removed from cart")
    else fail("Product not found in your cart")

private fun order(m: Member, kind: String, franchiseId: String, r: JsonObject): JsonObject {
    val lines = cart(m, kind, franchiseId)
    val total = lines.sumOf(::net)
    val mode = r.str("PaymentMode")
    val id = "RP" + repurchase.state.nextId
    return when {
        lines.isEmpty() -> fail("Your cart is empty")
        mode != "wallet" && mode != "cash" -> fail("Select a payment type")
        mode == "wallet" && !Store.move(m, "E", -total, "Repurchase order $id") -> fail("Insufficient wallet balance")
        else -> {
            repurchase.state.nextId++
            val shipping = listOf("ShippingStateId", "ShippingDistrictId", "ShippingPincode", "ShippingAddress", "ShippingName",
                "ShippingMobile", "ShippingEmail").associateWith { r.str(it) }.toMutableMap()
            repurchase.state.orders.add(RepurchaseOrder(id, m.MemberID, kind, franchiseId, lines.toMutableList(), total,
                lines.sumOf { product(it.ProductId)!!.BV * it.Quantity }, mode, shipping, Store.today(), if (mode == "wallet") "Paid" else "Pending"))
            repurchase.state.carts.removeAll(lines)
            if (kind == "activation") Store.fileRequest(m, ACTIVATION_PRODUCT_STATUS, mapOf("OrderID" to id, "NetAmount" to Store.money(total)))
            ok("Order $id placed successfully")
        }
    }
}

/** A line's amount: DP times quantity plus GST. */
private fun net(l: RepurchaseCartLine): Double = product(l.ProductId)!!.let { it.DP * l.Quantity * (1 + it.GST / 100) }

private fun productRow(p: RepurchaseProduct) = json("Id" to p.Id, "ProductName" to p.ProductName, "ProductPrice" to Store.money(p.DP))

private fun lineRow(l: RepurchaseCartLine): JsonObject {
    val p = product(l.ProductId)!!
    val total = p.DP * l.Quantity
    val half = Store.money(total * p.GST / 200)
    return json("Id" to l.Id, "ProductName" to p.ProductName, "Quantity" to l.Quantity.toString(), "Price" to Store.money(p.DP),
        "TotalAmount" to Store.money(total), "CGST%" to Store.money(p.GST / 2), "SGST%" to Store.money(p.GST / 2), "IGST%" to "0.00",
        "CGSTAmount" to half, "SGSTAmount" to half, "IGSTAmount" to "0.00", "Discount" to "0.00", "NetAmount" to Store.money(net(l)),
        "BV" to Store.money(p.BV * l.Quantity))
}

private fun franchiseRow(o: RepurchaseOrder): JsonObject {
    val c = Store.findMember(o.MemberID)
    return json("Id" to o.Id, "CustomerID" to o.MemberID, "MemberID" to o.MemberID, "FirstName" to c?.FirstName, "CustomerType" to "Member",
        "CustomerName" to (o.Shipping["ShippingName"] ?: c?.Name), "StateName" to Store.stateName(o.Shipping["ShippingStateId"] ?: ""),
        "CityName" to Store.districtName(o.Shipping["ShippingDistrictId"] ?: ""), "Address" to o.Shipping["ShippingAddress"],
        "PaymentMode" to o.PaymentMode, "ChequeNo" to "", "NetAmount" to Store.money(o.NetAmount), "AddDate" to o.AddDate)
}

private fun invoice(o: RepurchaseOrder): Page {
    val rows = o.Lines.joinToString("") { l ->
        "<tr><td>${product(l.ProductId)!!.ProductName}</td><td>${l.Quantity}</td><td>${Store.money(net(l))}</td></tr>"
    }
    val html = "<html><body><h3>Invoice ${o.Id}</h3><p>${o.Shipping["ShippingName"]}, ${o.Shipping["ShippingAddress"]} ${o.Shipping["ShippingPincode"]}" +
        "<br>Date: ${o.AddDate} &middot; Payment: ${o.PaymentMode}</p><table border=\"1\"><tr><th>Product</th><th>Qty</th><th>Amount</th></tr>" +
        "$rows</table><p>Total: ${Store.money(o.NetAmount)}</p></body></html>"
    return Page("text/html; charset=utf-8", html.toByteArray())
}
