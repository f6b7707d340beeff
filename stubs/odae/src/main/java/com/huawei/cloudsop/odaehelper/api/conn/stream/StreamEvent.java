// Stands for the analytics engine's dataset client: one key and value read from a stream dataset.
package com.huawei.cloudsop.odaehelper.api.conn.stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StreamEvent<K, V> {
    private K key;

    private V value;
}
