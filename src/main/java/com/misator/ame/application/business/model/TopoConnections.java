/*
 * Models one line in a topology diagram between two endpoints, with a generated ID and a type that
 * defaults to RealLine. equals and hashCode treat a connection as undirected, so A to B matches B
 * to A, and a hash set holds one entry per pair of ends. toJson and toString expose the same four
 * values: the ID, the type and both ends.
 */
package com.misator.ame.application.business.model;

import java.security.SecureRandom;
import java.util.Date;

import net.sf.json.JSONObject;

/**
 * 拓扑关系结构化对象[对象]
 *
 */
public class TopoConnections {
    public static final String CONNECTION_TYPE = "RealLine";
    
    private static final String RES_KEY_FORMAT = "AME_id_";
    
    private String id;
    private String type;
    /**
     * Each end is kept in slot 0 of a one-element array; the array reference is final, but setFrom
     * and setTo replace the value inside it.
     */
    private final String[] from = new String[1];
    private final String[] to = new String[1];

    /**
     * <默认构造函数>
     */
    public TopoConnections(){
        // Each new connection gets its own key at construction, and setId can replace it later.
        this.id = generateConectionResKey();
        this.type = CONNECTION_TYPE;
    }
    
    public String getId() {
        return this.id;
    }

    public void setId(String idTem) {
        this.id = idTem;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String typeTem) {
        this.type = typeTem;
    }

    /**
     * @return String
     */
    public String getFrom() {
        return this.from[0];
    }
    
    /**
     * @param fromTem 起点
     */
    public void setFrom(String fromTem) {
        this.from[0] = fromTem;
    }
    
    /**
     * @return String
     */
    public String getTo() {
        return this.to[0];
    }
    
    /**
     * @param toTem 终点
     */
    public void setTo(String toTem) {
        this.to[0] = toTem;
    }
    
    /**
     * 不区分方向比较两端点
     *
     * @param connections 比较对象
     * @return 参数[connections]==指定值, 返回[true]; 反之, 返回 [false].
     */
    @Override
    public boolean equals(Object connections) {
        if ( null == connections){
            return false;
        }
        
        if (connections.getClass() != this.getClass()){
            return false;
        }
        
        TopoConnections aConnections = (TopoConnections) connections;
        
        // Equality needs both ends of this object to be set; if either is null the result is
        // false, even against an object with the same null ends.
        if ( null != this.from[0] && null != this.to[0]){
            // Ends match in either direction, so A to B equals both A to B and B to A.
            if ((this.from[0].equals(aConnections.getFrom()) && this.to[0].equals(aConnections.getTo()))
                 || (this.to[0].equals(aConnections.getFrom()) && this.from[0].equals(aConnections.getTo()))){
                return true;
            } else {
                return false;
            }
        }        
        return false;
    }
    
    /**
     * <hashcode方法>
     * 
     * @return @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Adding the two end hashes gives the same value for both directions, which matches the
        // undirected equals. With only from set, its hash alone is used, and with from null the
        // result is 0 whatever to holds.
        if (null == this.from[0]){
            return 0;
        }
        if (null == this.to[0]){
            return this.from[0].hashCode();
        }
        return this.from[0].hashCode() + this.to[0].hashCode();
    }

    /**
     * 生成[额外数据]（from/to）的ResKey<br>
     * 
     * @return String 对象
     */
    private String generateConectionResKey() {
        // The key is the prefix, then the current time in milliseconds, then a random int; for
        // example, time 1000 and random -42 give AME_id_1000-42 before the sign is removed.
        SecureRandom ran = new SecureRandom();
        StringBuilder newResKey = new StringBuilder(RES_KEY_FORMAT).append(
                new Date().getTime()).append(ran.nextInt());
        // 去掉随机数可能带有的负号
        int index = newResKey.lastIndexOf("-");
        // lastIndexOf returns -1 when there is no minus sign, and the key is then returned as
        // built; the prefix and time contain no minus, so any minus comes from the random int.
        if (index <= 0) {
            return newResKey.toString();
        }
        // Removing the sign turns the example into AME_id_100042, so the part after the prefix is
        // only digits.
        newResKey.deleteCharAt(index);
        ran = null;
        return newResKey.toString();
    }

    /**
     * 
     * @return String 对象
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[Id=");
        builder.append(this.id);
        builder.append(", Type=");
        builder.append(this.type);
        builder.append(", From=");
        builder.append(this.from[0]);
        builder.append(", To=");
        builder.append(this.to[0]);
        builder.append("]");
        return builder.toString();
    }
    
    /**
     * <返回json结构>
     * 
     * @return JSONObject 对象
     */
    public JSONObject toJson() {
        // Each key is accumulated once on a new object, so it holds a single value rather than an
        // array; the keys are Id, Type, From and To.
        JSONObject json = new JSONObject();
        json.accumulate("Id", this.id);
        json.accumulate("Type", this.type);
        json.accumulate("From", this.from[0]);
        json.accumulate("To", this.to[0]);
        return json;
    }

}
