// Stand-in for the BLE library's scan request: BLE scans of a given length, a given number of times.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public int duration, times;

    public static class Builder {
        private final SearchRequest request = new SearchRequest();

        public Builder searchBluetoothLeDevice(int duration, int times) {
            request.duration = duration;
            request.times = times;
            return this;
        }

        public SearchRequest build() {
            return request;
        }
    }
}
