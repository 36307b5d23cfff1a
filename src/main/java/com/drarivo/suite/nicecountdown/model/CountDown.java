/*
 * Maps one countdown entry to the CountDown table through ActiveAndroid, where each annotated
 * public field is a column. The class is Serializable, so a whole entry can be passed along, as
 * CountDownItem does.
 */
package com.drarivo.suite.nicecountdown.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "CountDown")
public class CountDown extends Model implements Serializable {

    /**
     * With the unique constraint and REPLACE, saving a row whose countId is already stored
     * replaces that row instead of failing.
     */
    @Column(name = "CountId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public long countId;

    @Column(name = "Title")
    public String title;

    @Column(name = "NormalDate")
    public String normalDate;

    @Column(name = "ChinaDate")
    public String chinaDate;

    @Column(name = "DateType")
    public int dateType;

    @Column(name = "CreateDate")
    public Date createDate;

    @Column(name = "updateDate")
    public Date updateDate;

    @Column(name = "Color")
    public String color;

    @Column(name = "ImagePath")
    public String imagePath;

    @Column(name = "QNKey")
    public String qnKey;

    @Column(name = "Expired")
    public int expired;

    @Column(name = "RepeatType")
    public int repeatType;

    @Column(name = "Sort")
    public int sort;

    @Column(name = "NotifyTime")
    public String notifyTime;

    public int uploadNum = 0;

    @Override
    public String toString() {
        // Lists every field, uploadNum included, under the label CountDownModel.
        return "CountDownModel{" +
                "countId=" + countId +
                ", title='" + title + '\'' +
                ", normalDate='" + normalDate + '\'' +
                ", chinaDate='" + chinaDate + '\'' +
                ", dateType=" + dateType +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", color='" + color + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", qnKey='" + qnKey + '\'' +
                ", expired=" + expired +
                ", repeatType=" + repeatType +
                ", sort=" + sort +
                ", notifyTime='" + notifyTime + '\'' +
                ", uploadNum=" + uploadNum +
                '}';
    }
}
