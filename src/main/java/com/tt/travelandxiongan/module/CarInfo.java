/*
 * Carries one vehicle's number, picture, plate, colour and model as plain strings, each read and
 * written through a matching getter and setter that does no checking or conversion. The fields
 * keep snake_case names, so the accessors are named getCar_number and the like, and renaming a
 * field also renames what callers call.
 */
package com.tt.travelandxiongan.module;

/**
 * 车辆信息类
 */
public class CarInfo {

    /**
     * Stored apart from car_plate_number; nothing here links the two.
     */
    private String car_number;

    /**
     * 头像
     */
    private String car_pic;

    /**
     * 车牌
     */
    private String car_plate_number;

    /**
     * 车颜色
     */
    private String car_color;

    /**
     * 车型
     */
    private String car_model;

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public String getCar_pic() {
        return car_pic;
    }

    public void setCar_pic(String car_pic) {
        this.car_pic = car_pic;
    }

    public String getCar_plate_number() {
        return car_plate_number;
    }

    public void setCar_plate_number(String car_plate_number) {
        this.car_plate_number = car_plate_number;
    }

    public String getCar_color() {
        return car_color;
    }

    public void setCar_color(String car_color) {
        this.car_color = car_color;
    }

    public String getCar_model() {
        return car_model;
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }
}
