/*
 * Gathers one invoice request: buyer type and title, taxpayer number, amount, remarks, invoice and
 * delivery kinds, recipient, phone, email and mail details, payment method and apply time. Every
 * field is a String passed straight through its getter and setter, so amounts and times arrive
 * unparsed, and any format check is left to the code that fills or reads the object.
 */
package com.tt.travelandxiongan.module;

public class InvoiceInfo {

    /**
     * 类型	公司 或 个人 String
     */
    private String type_flg;

    /**
     * 公司抬头
     */
    private String title;

    /**
     * 纳税人识别号   String
     */
    private String taxpayer_number;

    /**
     * 开票金额  String
     */
    private String invoice_amount;

    /**
     * 备注  String
     */
    private String comments;

    /**
     * 发票类型
     */
    private String invoice_type_flg;

    /**
     * 收件人
     */
    private String addressee;

    /**
     * 联系方式  String
     */
    private String contact_phone;

    /**
     * 邮件地址  String
     */
    private String email_address;

    /**
     * 通讯方式
     */
    private String mail_address;

    /**
     * 付款方式 String
     */
    private String pay_type;

    /**
     * 交票单类型 纸张或普通电子
     */
    private String billing_type;

    /**
     * 申请时间 String
     */
    private String apply_time;

    /**
     * type_flg, invoice_type_flg and billing_type are three separate fields; setting one never
     * fills or checks another.
     */
    public String getBilling_type() {
        return billing_type;
    }

    public void setBilling_type(String billing_type) {
        this.billing_type = billing_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType_flg() {
        return type_flg;
    }

    public void setType_flg(String type_flg) {
        this.type_flg = type_flg;
    }

    /**
     * The taxpayer number is stored as given, with no length or character check.
     */
    public String getTaxpayer_number() {
        return taxpayer_number;
    }

    public void setTaxpayer_number(String taxpayer_number) {
        this.taxpayer_number = taxpayer_number;
    }

    /**
     * The amount is text, not a number, so sums or comparisons need parsing first, and a blank or
     * malformed value passes through unchanged.
     */
    public String getInvoice_amount() {
        return invoice_amount;
    }

    public void setInvoice_amount(String invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getInvoice_type_flg() {
        return invoice_type_flg;
    }

    public void setInvoice_type_flg(String invoice_type_flg) {
        this.invoice_type_flg = invoice_type_flg;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    /**
     * email_address and mail_address are distinct fields, each with its own pair of accessors.
     */
    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getMail_address() {
        return mail_address;
    }

    public void setMail_address(String mail_address) {
        this.mail_address = mail_address;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * apply_time is a String, unlike the long times in the order and coupon classes, so its format
     * is whatever the setter was given.
     */
    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

}
