// Stand-in for the payment gateway SDK's PaymentParams (com.test.pg.secure.pgsdkv4): the payment's fields,
// with the SDK's setter and getter names.
package com.test.pg.secure.pgsdkv4;

public class PaymentParams {

    private String apiKey;
    private String amount;
    private String email;
    private String name;
    private String phone;
    private String orderId;
    private String currency;
    private String description;
    private String city;
    private String state;
    private String addressLine1;
    private String addressLine2;
    private String zipCode;
    private String country;
    private String returnUrl;
    private String mode;
    private String udf1;
    private String udf2;
    private String udf3;
    private String udf4;
    private String udf5;

    public void setAPiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAPiKey() {
        return apiKey;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getReturnURL() {
        return returnUrl;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public String getUDF1() {
        return udf1;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public String getUDF2() {
        return udf2;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public String getUDF3() {
        return udf3;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public String getUDF4() {
        return udf4;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public String getUDF5() {
        return udf5;
    }
}
