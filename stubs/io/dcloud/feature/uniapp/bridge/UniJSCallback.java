// Stand-in for DCloud's uni-app SDK, which no registry serves: the callback through which a
// native module hands its result back to the page.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
