// Part of a stand-in for the company's server (the real one can't be had here), in memory, for
// tests and local runs. This file: the shop (server-api 5.8): catalogue with paging, the member's
// cart and coupon, delivery addresses, orders placed from the cart, and cancel/return requests,
// each worked out from the stored state (seed/shop.json).
package com.welvino.stub

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class Category(var id: String = "", var category_name: String = "", var category_photo: String = "")
class SubCategory(var id: String = "", var CategoryId: String = "", var SubCategoryName: String = "", var SubCategoryPhoto: String = "")

/** A product; price and Old_price are text as the app shows them; GST rates are percents, charged on top of the price. */
class Product(
    var id: String = "", var SubCategoryId: String = "", var product_name: String = "", var price: String = "",
    var Old_price: String = "", var image: String = "", var stock_quantity: Int = 0, var Descriptions: String = "",
    var CGST: Double = 0.0, var SGST: Double = 0.0, var IGST: Double = 0.0, var PV: Double = 0.0, var ShippingCharge: Double = 0.0
)

/** A flat-amount coupon for carts of at least MinOrder. */
class Coupon(var Code: String = "", var Amount: Double = 0.0, var MinOrder: Double = 0.0)

/** The shop's merchant key and salt at the payment gateway; the salt only signs the payment fields. */
class Gateway(var Key: String = "", var Salt: String = "")

class CartLine(var ProductId: String = "", var Quantity: Int = 0)
class Cart(var MemberID: String = "", var Lines: MutableList<CartLine> = mutableListOf(), var Coupon: String = "")

/** A delivery address; field names are the deliveryaddress reply keys. */
class Address(
    var Id: String = "", var MemberID: String = "", var Name: String = "", var Mobile: String = "", var Pincode: String = "",
    var Locality: String = "", var Address: String = "", var State: String = "", var StateName: String = "",
    var District: String = "", var DistrictName: String = "", var Landmark: String = "", var AlternateMobile: String = "",
    var AddressType: String = "", var SelectedAddress: Boolean = false
)

/** One line of an order; field names are the getCustomerOrderDetailReport reply keys. */
class OrderLine(
    var ProductId: String = "", var ProductName: String = "", var ProductQty: String = "", var Amount: String = "",
    var CGST_PerAmt: String = "", var SGST_PerAmt: String = "", var IGST_PerAmt: String = "", var NetAmount: String = ""
)

/** An order; the flags ("0"/"1") are the getCustomerOrderDetail reply keys and give its status. */
class Order(
    var ID: String = "", var OrderID: String = "", var MsrNo: String = "", var MemberID: String = "", var FirstName: String = "",
    var StateName: String = "", var SellerType: String = "Admin", var CityName: String = "", var Address: String = "",
    var NetAmount: String = "", var AddDate: String = "", var PinCode: String = "", var PaymentMode: String = "",
    var Coupon: String = "", var Discount: String = "0.00",
    var IsApprove: String = "0", var ApproveDate: String = "", var IsReject: String = "0", var RejectDate: String = "",
    var IsShipped: String = "0", var IsApproveBySeller: String = "0", var ApproveDateBySeller: String = "",
    var SellerApprovedStatus: String = "", var ShipDate: String = "", var IsDeliver: String = "0", var DeliverDate: String = "",
    var ToSellerID: String = "", var ToSellerType: String = "", var IsSuccess: String = "0", var IsFailed: String = "0",
    var ReturnAction: String = "", var Lines: MutableList<OrderLine> = mutableListOf()
) {
    val status: String get() = when {
        IsReject == "1" -> "Rejected"; IsDeliver == "1" -> "Delivered"; IsShipped == "1" -> "Shipped"
        IsApprove == "1" -> "Approved"; else -> "Pending"
    }
}

/** A cancel or return request; field names are the ProductReturnList reply keys. */
class ReturnRequest(
    var MemberID: String = "", var OrderID: String = "", var Reason: String = "", var NetAmount: String = "",
    var Action: String = "", var Date: String = "", var Status: String = "Pending", var PaymentDate: String = ""
)

class ShopState(
    var categories: MutableList<Category> = mutableListOf(),
    var subCategories: MutableList<SubCategory> = mutableListOf(),
    var products: MutableList<Product> = mutableListOf(),
    var coupons: MutableList<Coupon> = mutableListOf(),
    var gateway: Gateway = Gateway(),
    var carts: MutableList<Cart> = mutableListOf(),
    var addresses: MutableList<Address> = mutableListOf(),
    var orders: MutableList<Order> = mutableListOf(),
    var returns: MutableList<ReturnRequest> = mutableListOf()
)

val shop = domain<ShopState>("shop")

/** Products per getEcommerceProduct page (NoOfRecords is the page index). */
const val PAGE_SIZE = 10

fun registerShop(s: StubServer) {
    s.page("/img/product.png", Page("image/png", solidPng(64, 64, 0xC8E6C9)))

    // Catalogue
    s.on("getEcommerceCategory") { ok("", "Data" to shop.state.categories) }
    s.on("getSubCategory") { r ->
        val list = shop.state.subCategories.filter { it.CategoryId == r.str("CategoryId") }
        if (list.isEmpty()) fail("No sub-category found") else ok("", "Data" to list)
    }
    s.on("getEcommerceProduct") { r ->
        val page = r.str("NoOfRecords").toIntOrNull() ?: 0
        val list = shop.state.products.filter { it.SubCategoryId == r.str("SubCategoryId") }.drop(page * PAGE_SIZE).take(PAGE_SIZE)
        if (list.isEmpty()) fail("No product found") else ok("", "Data" to list.map(::productJson))
    }
    s.on("getRandomProducts") {
        ok("", "Data" to shop.state.products.filter { it.stock_quantity > 0 }.shuffled().take(6).map(::productJson))
    }

    // Cart and coupon
    s.onMember("GetAddToCartDetails") { r, m ->
        val p = product(r.str("ItemId")) ?: return@onMember fail("Product not found")
        val line = cart(m).Lines.firstOrNull { it.ProductId == p.id }
        val qty = (line?.Quantity ?: 0) + (r.str("qty").toIntOrNull() ?: 1)
        when {
            qty > p.stock_quantity -> fail(if (p.stock_quantity == 0) "Out of stock" else "Only ${p.stock_quantity} left in stock")
            line == null -> { cart(m).Lines.add(CartLine(p.id, qty)); ok("Product added to cart") }
            else -> { line.Quantity = qty; ok("Product added to cart") }
        }
    }
    s.onMember("getTotalCart") { _, m -> ok("", "TotalCartItem" to cart(m).Lines.sumOf { it.Quantity }.toString()) }
    s.onMember("getCart") { _, m ->
        val lines = priced(cart(m))
        if (lines.isEmpty()) return@onMember fail("Your cart is empty")
        val coupon = if (lines.sumOf { it.discount } > 0) cart(m).Coupon else ""
        ok("", "Data" to lines.map { l ->
            json("ProductId" to l.p.id, "ProductName" to l.p.product_name, "Quantity" to l.qty.toString(),
                "Price" to l.p.price, "TotalAmount" to Store.money(l.total), "CGST%" to Store.money(l.p.CGST),
                "SGST%" to Store.money(l.p.SGST), "IGST%" to Store.money(l.p.IGST), "CGSTAmount" to Store.money(l.cgst),
                "SGSTAmount" to Store.money(l.sgst), "IGSTAmount" to Store.money(l.igst), "Discount" to Store.money(l.discount),
                "NetAmount" to Store.money(l.net), "PV" to Store.money(l.p.PV * l.qty), "Image" to s.url("/img/product.png"),
                "ShippingCharge" to Store.money(l.shipping), "Coupon" to coupon)
        })
    }
    s.onMember("UpdateCart") { r, m ->
        val line = cart(m).Lines.firstOrNull { it.ProductId == r.str("ItemId") } ?: return@onMember fail("Product is not in your cart")
        val qty = r.str("qty").toIntOrNull() ?: 0
        val stock = product(line.ProductId)?.stock_quantity ?: 0
        when {
            qty < 1 -> fail("Invalid quantity")
            qty > stock -> fail("Only $stock left in stock")
            else -> { line.Quantity = qty; ok("Cart updated") }
        }
    }
    s.onMember("getDeleteCartDetails") { r, m ->
        if (cart(m).Lines.removeIf { it.ProductId == r.str("ItemId") }) ok("Product removed from cart")
        else fail("Product is not in your cart")
    }
    s.onMember("getApplyCoupon") { r, m ->
        val c = shop.state.coupons.firstOrNull { it.Code.equals(r.str("Coupon"), true) }
        val total = priced(cart(m)).sumOf { it.total }
        when {
            total == 0.0 -> fail("Your cart is empty")
            c == null -> fail("Invalid coupon code")
            total < c.MinOrder -> fail("This coupon needs an order of at least Rs. ${Store.money(c.MinOrder)}")
            else -> { cart(m).Coupon = c.Code; ok("Coupon applied", "DiscountAmt" to Store.money(minOf(c.Amount, total))) }
        }
    }
    s.onMember("getChangeApplyCoupon") { _, m -> cart(m).Coupon = ""; ok("Coupon removed") }

    // Delivery addresses
    s.onMember("deliveryaddress") { _, m ->
        val list = addresses(m)
        if (list.isEmpty()) fail("No address found, please add an address") else ok("", "Data" to list)
    }
    s.onMember("SaveAndAddAddress") { r, m ->
        val a = Address((shop.state.addresses.maxOfOrNull { it.Id.toIntOrNull() ?: 0 } ?: 0).plus(1).toString(), m.MemberID,
            r.str("Name"), r.str("Mobile"), r.str("Pincode"), r.str("Locality"), r.str("Address"), r.str("State"),
            Store.stateName(r.str("State")), r.str("District"), Store.districtName(r.str("District")), r.str("LandMark"),
            r.str("AlterNateMobile"), r.str("radioValueAddressType"), addresses(m).isEmpty())
        shop.state.addresses.add(a)
        ok("Address saved")
    }
    s.onMember("removeaddress") { r, m ->
        val a = addresses(m).firstOrNull { it.Id == r.str("AddressId") } ?: return@onMember fail("Address not found")
        shop.state.addresses.remove(a)
        if (a.SelectedAddress) addresses(m).firstOrNull()?.SelectedAddress = true
        ok("Address removed")
    }
    s.onMember("UpdateIsDeliverHereId") { r, m ->
        val list = addresses(m)
        if (list.none { it.Id == r.str("ItemId") }) return@onMember fail("Address not found")
        list.forEach { it.SelectedAddress = it.Id == r.str("ItemId") }
        ok("Delivery address changed")
    }

    // Orders
    s.onMember("submitOrder") { r, m -> submitOrder(r, m) }
    s.onMember("getCustomerOrderDetail") { r, m ->
        val from = date(r.str("DateFrom"))
        val to = date(r.str("DateTo"))
        val paid = r.str("PaymentType")
        val list = orders(m).filter { o ->
            val d = date(o.AddDate)
            (from == null || d == null || !d.before(from)) && (to == null || d == null || !d.after(to)) &&
                (r.str("OrderId").isEmpty() || o.OrderID == r.str("OrderId") || o.ID == r.str("OrderId")) &&
                (r.str("Status").isEmpty() || o.status == r.str("Status")) &&
                (paid.isEmpty() || (paid == "Success" && o.IsSuccess == "1") || (paid == "Failure" && o.IsFailed == "1"))
        }
        if (list.isEmpty()) fail("No order found")
        else ok("", "Data" to list.map { toJson(it).asJsonObject.apply { remove("Lines"); remove("ReturnAction") } })
    }
    s.on("getCustomerOrderDetailReport") { r ->
        val o = shop.state.orders.firstOrNull { it.ID == r.str("OrderId") || it.OrderID == r.str("OrderId") }
        if (o == null) fail("No record found") else ok("", "Data" to o.Lines)
    }
    s.onMember("GetOrderList") { _, m ->
        ok("", "data" to orders(m).filter { it.IsReject != "1" && it.ReturnAction.isEmpty() }.map { json("orderid" to it.OrderID) })
    }
    s.onMember("productReturn") { r, m ->
        val o = orders(m).firstOrNull { it.OrderID == r.str("OrderId") || it.ID == r.str("OrderId") }
            ?: return@onMember fail("Invalid Order ID")
        // The screen sends its Return/Cancel choice under Status, or a flag (true) there; then the order's state decides.
        val action = r.str("Status").takeIf { it.equals("Return", true) || it.equals("Cancel", true) }
            ?: if (o.IsDeliver == "1") "Return" else "Cancel"
        when {
            o.IsReject == "1" || o.ReturnAction.isNotEmpty() -> fail("This order cannot be cancelled or returned")
            r.str("Reason").isEmpty() -> fail("Enter the reason")
            else -> {
                o.ReturnAction = action
                shop.state.returns.add(ReturnRequest(m.MemberID, o.OrderID, r.str("Reason"), o.NetAmount, action, Store.today()))
                ok("$action request for order ${o.OrderID} sent")
            }
        }
    }
    s.onMember("ProductReturnList") { _, m ->
        val list = shop.state.returns.filter { it.MemberID == m.MemberID }
        if (list.isEmpty()) fail("No record found") else ok("", "Data" to list)
    }
}

/** Turns the member's cart into an order to the selected address, then empties the cart. */
private fun submitOrder(r: JsonObject, m: Member): JsonObject {
    val lines = priced(cart(m))
    val address = addresses(m).firstOrNull { it.SelectedAddress }
    if (lines.isEmpty()) return fail("Your cart is empty")
    if (address == null) return fail("Please add a delivery address")
    lines.firstOrNull { it.qty > it.p.stock_quantity }?.let { return fail("Only ${it.p.stock_quantity} of ${it.p.product_name} left in stock") }
    val id = (shop.state.orders.maxOfOrNull { it.ID.toIntOrNull() ?: 0 } ?: 0) + 1
    // Cash on delivery is settled on delivery; an online order awaits the gateway's payment.
    val cod = r.str("PaymentMode").equals("cash on delivery", true)
    val o = Order(id.toString(), "ORD${1000 + id}", m.MemberID.filter(Char::isDigit), m.MemberID, address.Name, address.StateName,
        "Admin", address.DistrictName, address.Address + " " + address.Locality + " " + address.Landmark, Store.money(lines.sumOf { it.net }),
        Store.today(), address.Pincode, r.str("PaymentMode"), if (lines.sumOf { it.discount } > 0) cart(m).Coupon else "",
        Store.money(lines.sumOf { it.discount }), IsSuccess = if (cod) "1" else "0")
    lines.forEach { l ->
        o.Lines.add(OrderLine(l.p.id, l.p.product_name, l.qty.toString(), Store.money(l.total), Store.money(l.cgst),
            Store.money(l.sgst), Store.money(l.igst), Store.money(l.net)))
        l.p.stock_quantity -= l.qty
    }
    shop.state.orders.add(o)
    shop.state.carts.remove(cart(m))
    if (!cod) return ok("Order ${o.OrderID} awaits payment", "OrderID" to o.OrderID, *payment(o, m))
    return ok("Order ${o.OrderID} placed successfully", "OrderID" to o.OrderID)
}

/** The fields the app hands the payment gateway for an order, with their hash (SHA-512, hex) signed by the salt. */
private fun payment(o: Order, m: Member): Array<Pair<String, Any?>> {
    val g = shop.state.gateway
    val f = listOf("key" to g.Key, "txnid" to "TXN${o.OrderID}", "amount" to o.NetAmount,
        "productinfo" to o.Lines.joinToString(", ") { it.ProductName }, "firstname" to m.FirstName, "email" to m.Email,
        "udf1" to o.OrderID, "udf2" to m.MemberID)
    // key|txnid|amount|productinfo|firstname|email|udf1|...|udf10|salt, the sequence the gateway checks
    val signed = (f.map { it.second } + List(8) { "" } + g.Salt).joinToString("|")
    val hash = MessageDigest.getInstance("SHA-512").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
    return (f + ("phone" to m.Mobile) + ("hash" to hash)).toTypedArray()
}

/** One cart line priced: line total, GST on top, its share of the coupon discount, shipping. */
private class Priced(val p: Product, val qty: Int) {
    val total = round(p.price.toDouble() * qty)
    val cgst = round(total * p.CGST / 100)
    val sgst = round(total * p.SGST / 100)
    val igst = round(total * p.IGST / 100)
    val shipping = p.ShippingCharge * qty
    var discount = 0.0
    val net get() = round(total + cgst + sgst + igst + shipping - discount)
}

/** The cart's lines priced, with an applied coupon (if still valid for the total) shared out by line total. */
private fun priced(c: Cart): List<Priced> {
    val lines = c.Lines.mapNotNull { l -> product(l.ProductId)?.let { Priced(it, l.Quantity) } }
    val total = lines.sumOf { it.total }
    val coupon = shop.state.coupons.firstOrNull { it.Code == c.Coupon }?.takeIf { total > 0 && total >= it.MinOrder } ?: return lines
    val discount = minOf(coupon.Amount, total)
    lines.forEach { it.discount = round(discount * it.total / total) }
    lines.last().discount = round(discount - lines.dropLast(1).sumOf { it.discount })
    return lines
}

private fun round(d: Double) = (d * 100).roundToInt() / 100.0

private fun product(id: String) = shop.state.products.firstOrNull { it.id == id }

/** The member's cart (made empty on first use). */
private fun cart(m: Member): Cart =
    shop.state.carts.firstOrNull { it.MemberID == m.MemberID } ?: Cart(m.MemberID).also { shop.state.carts.add(it) }

private fun addresses(m: Member) = shop.state.addresses.filter { it.MemberID == m.MemberID }
private fun orders(m: Member) = shop.state.orders.filter { it.MemberID == m.MemberID }

/** A product as the catalogue replies list it; discount_percentage is worked out from the two prices. */
private fun productJson(p: Product) = json("id" to p.id, "product_name" to p.product_name, "price" to p.price,
    "Old_price" to p.Old_price, "image" to p.image, "stock_quantity" to p.stock_quantity, "Descriptions" to p.Descriptions,
    "discount_percentage" to ((p.Old_price.toDoubleOrNull() ?: 0.0).let { old ->
        if (old > 0) ((old - p.price.toDouble()) * 100 / old).roundToInt() else 0 }).toString())

/** A day-first date (d/M/yyyy, padded or not); null if it is not one. */
private fun date(text: String): Date? =
    try { SimpleDateFormat("d/M/yyyy", Locale.US).apply { isLenient = false }.parse(text) } catch (e: Exception) { null }
