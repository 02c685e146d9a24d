/*
 * Narrows the response payload to a list, so getData returns List<T> for item arrays.
 */
package com.dalrolix.common;

import java.util.List;

/**
 * 服务端返回的列表结果：{"result":..., "message":..., "data":[T]}
 */
public class ResultMore<T> extends ResultOne<List<T>> {

    @Override
    public List<T> getData() {
        return super.getData();
    }
}
