/*
 * Reply payload of the upload-config call, holding how many devices a user may have and the upload
 * size limit for a single device.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.bean.api;

public class ConfigResp {

    // 设备个数
    private Integer num;
    // 单个设备上传大小限制
    private Long size;

    public Integer getNum() {
        return num;
    }

    public ConfigResp setNum(Integer num) {
        this.num = num;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public ConfigResp setSize(Long size) {
        this.size = size;
        return this;
    }
}
