/*
 * A serializable record of one monitoring sample, as the field comments describe. It pairs each
 * measured value (dissolved oxygen, total phosphorus, ammonia nitrogen, permanganate index) with
 * an int grade and a string determination, and adds pH, an overall grade and an overall
 * determination. There is no logic, only accessors and a toString.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;

public class WaterQuality implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;    //监测日期
    /**
     * The trailing underscore is needed because do is a Java keyword, while the accessors are
     * still named getDo and setDo.
     */
    private double do_;     //溶解氧
    /**
     * Each level field is a plain int that defaults to 0 until it is set, so 0 cannot be told
     * apart from a grade that was never filled in.
     */
    private int doLevel;  //溶解氧水质等级
    private double tp;      //总磷
    private int tpLevel;  //总磷水质等级
    private double an;      //氨氮
    private int anLevel;  //氨氮水质等级
    private double pp;      //高锰酸盐指数
    private int ppLevel;  //高锰酸盐水质等级
    /**
     * pH has no grade field of its own, unlike the four indicators above it.
     */
    private double ph;      //pH值
    /**
     * Unlike the indicator levels, this is the overall grade for the sample.
     */
    private int waterLevel;  //水质等级
    /**
     * The four determination strings and totalPd default to null until set.
     */
    private String doPd;    //溶解氧测定
    private String tpPd;    //总磷测定
    private String anPd;    //氨氮测定
    private String ppPd;    //高锰酸盐测定
    private String totalPd; //总目标测定

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getDo() {
        return do_;
    }

    public void setDo(double do_) {
        this.do_ = do_;
    }

    public int getDoLevel() {
        return doLevel;
    }

    public void setDoLevel(int doLevel) {
        this.doLevel = doLevel;
    }

    public double getTp() {
        return tp;
    }

    public void setTp(double tp) {
        this.tp = tp;
    }

    public int getTpLevel() {
        return tpLevel;
    }

    public void setTpLevel(int tpLevel) {
        this.tpLevel = tpLevel;
    }

    public double getAn() {
        return an;
    }

    public void setAn(double an) {
        this.an = an;
    }

    public int getAnLevel() {
        return anLevel;
    }

    public void setAnLevel(int anLevel) {
        this.anLevel = anLevel;
    }

    public double getPp() {
        return pp;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    public int getPpLevel() {
        return ppLevel;
    }

    public void setPpLevel(int ppLevel) {
        this.ppLevel = ppLevel;
    }

    public double getPh() {
        return ph;
    }

    public void setPh(double ph) {
        this.ph = ph;
    }

    public String getDoPd() {
        return doPd;
    }

    public void setDoPd(String doPd) {
        this.doPd = doPd;
    }

    public String getTpPd() {
        return tpPd;
    }

    public void setTpPd(String tpPd) {
        this.tpPd = tpPd;
    }

    public String getAnPd() {
        return anPd;
    }

    public void setAnPd(String anPd) {
        this.anPd = anPd;
    }

    public String getPpPd() {
        return ppPd;
    }

    public void setPpPd(String ppPd) {
        this.ppPd = ppPd;
    }

    public int getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(int waterLevel) {
        this.waterLevel = waterLevel;
    }

    public String getTotalPd() {
        return totalPd;
    }

    public void setTotalPd(String totalPd) {
        this.totalPd = totalPd;
    }

    /**
     * The output covers the date, the four measured values with their grades and pH, but not
     * waterLevel, the four determination strings or totalPd.
     */
    @Override
    public String toString() {
        return "WaterQuality{" +
                "date=" + date +
                ", do_=" + do_ +
                ", doLevel=" + doLevel +
                ", tp=" + tp +
                ", tpLevel=" + tpLevel +
                ", an=" + an +
                ", anLevel=" + anLevel +
                ", pp=" + pp +
                ", ppLevel=" + ppLevel +
                ", ph=" + ph +
                '}';
    }
}
