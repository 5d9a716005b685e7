/*
 * Holds a goods id with a recharge cost and an actual cost as doubles; the class only stores them
 * and derives no discount or difference from the pair.
 */
package com.tt.travelandxiongan.module;

public class GoodsInfo {

    private String id;
    private double recharge_cost;
    private double actual_cost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getRecharge_cost() {
        return recharge_cost;
    }

    public void setRecharge_cost(double recharge_cost) {
        this.recharge_cost = recharge_cost;
    }

    public double getActual_cost() {
        return actual_cost;
    }

    public void setActual_cost(double actual_cost) {
        this.actual_cost = actual_cost;
    }
}
