/*
 * Holds one shop order parsed from server JSON by fromJson, which fills every field through its
 * setters and builds the nested basket items. Money values are derived in a fixed order: price
 * first, then the discount from price and discounted price, then transport cost, and last the
 * total that combines them. Address fields are read together from a nested object and only mean
 * something when hasAddress is true. Optional text fields stay null when their keys are absent.
 */
package app.shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    private String address;
    private String adminDescription;
    private String cityName;
    /**
     * Set by fromJson from whether the address object exists; when false, the address, recipient,
     * phone, city and province fields all stay at their defaults.
     */
    private boolean hasAddress;
    /**
     * Stored as an absolute amount, not a percentage: price minus discounted price, or 0 when no
     * discounted price was sent.
     */
    private double discount;
    private String discountCode;
    private double totalPrice; // totalPrice = price + transportCost - discount
    private String factorNumber;
    private String paymentDate;
    private long id;
    private String phone;
    private String postalCode;
    private double price;
    private BasketItem[] products;
    private String provinceName;
    private String recipient;
    private double transportCost;
    private int state;
    private String stateTitle;
    private String createDate;
    private String trackingCode;
    private String trackingInfoLink;
    private int cityId;
    private int provinceId;
    /**
     * Keys id, discount_code, state, price, transport_cost and products are required and throw
     * JSONException when missing. The address object, when present, must carry all eight of its
     * keys.
     */
    public static Order fromJson(JSONObject json) throws JSONException {
        Order order = new Order();
        order.setId(json.getLong("id"));
        order.setDiscountCode(json.getString("discount_code"));
        if(json.has("address")) {
            order.setHasAddress(true);
            JSONObject addressObj = json.getJSONObject("address");
            order.setProvinceName(addressObj.getString("province_name"));
            order.setCityName(addressObj.getString("city_name"));
            order.setProvinceId(addressObj.getInt("province_id"));
            order.setCityId(addressObj.getInt("city_id"));
            order.setRecipient(addressObj.getString("recipient"));
            order.setPhone(addressObj.getString("phone"));
            order.setPostalCode(addressObj.getString("postal_code"));
            order.setAddress(addressObj.getString("address"));
        } else {
            order.setHasAddress(false);
        }
        order.setState(json.getInt("state"));
        // Each optional text key below is copied only when present, so a missing key leaves its
        // field null rather than empty.
        if(json.has("state_title"))
            order.setStateTitle(json.getString("state_title"));
        if(json.has("admin_description"))
            order.setAdminDescription(json.getString("admin_description"));
        if(json.has("tracking_code"))
            order.setTrackingCode(json.getString("tracking_code"));
        if(json.has("tracking_info_link"))
            order.setTrackingInfoLink(json.getString("tracking_info_link"));
        if(json.has("factor_number"))
            order.setFactorNumber(json.getString("factor_number"));
        if(json.has("create_date"))
            order.setCreateDate(json.getString("create_date"));
        if(json.has("payment_date"))
            order.setPaymentDate(json.getString("payment_date"));
        order.setPrice(json.getDouble("price"));
        // Discount is reset to 0 first so an order without discounted_price still has a defined
        // value. With price 100 and discounted_price 80 it becomes 20. The subtraction reads
        // getPrice, so setPrice must run before it.
        order.setDiscount(0);
        if(json.has("discounted_price")) {
            order.setDiscount(order.getPrice() - json.getDouble("discounted_price"));
        }
        order.setTransportCost(json.getDouble("transport_cost"));
        // Computed only after price, discount and transport cost are set; e.g. price 100, discount
        // 20 and transport cost 15 give a total of 95. Later setter calls do not update it.
        order.setTotalPrice(
                order.getPrice() - order.getDiscount() + order.getTransportCost());
        JSONArray productsJson = json.getJSONArray("products");
        // The array is sized from the JSON list and then filled slot by slot. If
        // BasketItem.fromJson throws, the exception propagates and no order is returned.
        order.setProducts(new BasketItem[productsJson.length()]);
        for (int i = 0; i < order.getProducts().length; i++) {
            final BasketItem item = BasketItem.fromJson(productsJson.getJSONObject(i));
            order.getProducts()[i] = item;
        }
        return order;
    }

    public void setFactorNumber(String factorNumber) {
        this.factorNumber = factorNumber;
    }

    /**
     * Stores the given value as is; fromJson passes the derived total, and nothing here recomputes
     * it from the parts.
     */
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setHasAddress(boolean hasAddress) {
        this.hasAddress = hasAddress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Keeps the caller's array itself, so getProducts returns that same array and changes made to
     * it show up in the order.
     */
    public void setProducts(BasketItem[] basketItems) {
        this.products = basketItems;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setTransportCost(double transportCost) {
        this.transportCost = transportCost;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateTitle(String stateTitle) {
        this.stateTitle = stateTitle;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public void setTrackingInfoLink(String trackingInfoLink) {
        this.trackingInfoLink = trackingInfoLink;
    }
    public String getAddress() {
        return address;
    }

    public String getAdminDescription() {
        return adminDescription;
    }

    public String getCityName() {
        return cityName;
    }

    public double getDiscount() {
        return discount;
    }

    public String getFactorNumber() {
        return factorNumber;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getPrice() {
        return price;
    }

    public BasketItem[] getProducts() {
        return products;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getRecipient() {
        return recipient;
    }

    public double getTransportCost() {
        return transportCost;
    }

    public String getStateTitle() {
        return stateTitle;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getTrackingInfoLink() {
        return trackingInfoLink;
    }

    /**
     * Reports whether fromJson found an address object; check it before using the address getters,
     * which otherwise return null for a parsed order.
     */
    public boolean hasAddress() {
        return hasAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdminDescription(String adminDescription) {
        this.adminDescription = adminDescription;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }
}
