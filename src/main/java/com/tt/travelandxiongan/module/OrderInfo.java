/*
 * Describes one trip order: start and end places with two coordinate arrays each, timestamps,
 * status and type codes, driver, estimates of fee, time and mileage, and a rating. Most members
 * are plain getters and setters, but the id is held twice, in id and order_id. Each of those two
 * getters copies the other field in when its own is null, so either name can fill both. Coordinate
 * arrays are kept by reference, not copied.
 */
package com.tt.travelandxiongan.module;

public class OrderInfo {

    /**
     * 出发地
     */
    private String start_poinit;

    /**
     * 目的地
     */
    private String end_point;

    /**
     * 时间戳，精确到毫秒
     */
    private long timestamp;

    /**
     * 订单状态 5代表进行中  6代表暂停中 7代表完成 11代表司机准备中 0待接单  3已接单
     */
    private int order_status;

    /**
     * 司机id
     */
    private String driver_id;

    /**
     * 开始时间
     */
    private long start_time;

    /**
     * 结束时间
     */
    private long end_time;

    /**
     * 已选择出发地的坐标
     */
    private double[] start_poinit_location;

    /**
     * 已选择目的地的实际坐标
     */
    private double[] end_point_location_real;

    /**
     * 已选择出发地的实际坐标
     */
    private double[] start_poinit_location_real;

    /**
     * 已选择目的地的坐标
     */
    private double[] end_point_location;

    /**
     * 预估费用
     */
    private double exp_amount;

    /**
     * 预估时间
     */
    private int exp_time;

    /**
     * 预估里程
     */
    private int exp_mileage;

    /**
     * 订单id
     */
    private String id;

    /**
     * 评价 0 = 4-5分   1 = 3-4分 2 = 2-3分   3 = 1-2分  4 = 0-1分
     */
    private int evaluation;

    /**
     * 预约时间
     */
    private long appointment_time;

    /**
     * 订单类型  1:即时  2:预约  3:派单
     */
    private int order_type;

    /**
     * 显示时间
     */
    private long show_time;

    /**
     * Falls back to id when order_id is null and saves it, so this getter has a side effect. With
     * only id set to "A", the first call stores and returns "A", and a later setId("B") leaves
     * order_id at "A". If both are null it returns null and checks again on the next call.
     */
    public String getOrder_id() {
        if(order_id == null) {
            order_id = this.id;
        }
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * 订单id
     */
    private String order_id;

    public String getStart_poinit() {
        return start_poinit;
    }

    public void setStart_poinit(String start_poinit) {
        this.start_poinit = start_poinit;
    }

    public String getEnd_point() {
        return end_point;
    }

    public void setEnd_point(String end_point) {
        this.end_point = end_point;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public double[] getStart_poinit_location() {
        return start_poinit_location;
    }

    /**
     * The caller's array itself is stored, so later writes to it change this order's coordinates
     * too; no length is checked.
     */
    public void setStart_poinit_location(double[] start_poinit_location) {
        this.start_poinit_location = start_poinit_location;
    }

    public double[] getEnd_point_location() {
        return end_point_location;
    }

    public void setEnd_point_location(double[] end_point_location) {
        this.end_point_location = end_point_location;
    }

    /**
     * The estimated fee is a double while estimated time and mileage are ints, so any fraction of
     * time or distance must be dropped before those setters are called.
     */
    public double getExp_amount() {
        return exp_amount;
    }

    public void setExp_amount(double exp_amount) {
        this.exp_amount = exp_amount;
    }

    public int getExp_time() {
        return exp_time;
    }

    public void setExp_time(int exp_time) {
        this.exp_time = exp_time;
    }

    public int getExp_mileage() {
        return exp_mileage;
    }

    public void setExp_mileage(int exp_mileage) {
        this.exp_mileage = exp_mileage;
    }

    /**
     * Mirrors getOrder_id: a null id is filled from order_id and kept, so whichever of the two
     * getters runs first fixes the shared value until a setter replaces it.
     */
    public String getId() {
        if (id == null) {
            id = order_id;
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    /**
     * appointment_time, show_time, start_time and end_time are independent longs; none is set from
     * timestamp or from another.
     */
    public long getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(long appointment_time) {
        this.appointment_time = appointment_time;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    /**
     * The _real arrays are separate from the selected-point arrays; nothing here copies or
     * compares one set with the other.
     */
    public double[] getStart_poinit_location_real() {
        return start_poinit_location_real;
    }

    public void setStart_poinit_location_real(double[] start_poinit_location_real) {
        this.start_poinit_location_real = start_poinit_location_real;
    }

    public double[] getEnd_point_location_real() {
        return end_point_location_real;
    }

    public void setEnd_point_location_real(double[] end_point_location_real) {
        this.end_point_location_real = end_point_location_real;
    }

    public long getShow_time() {
        return show_time;
    }

    public void setShow_time(long show_time) {
        this.show_time = show_time;
    }
}
