// Stand-in for DCloud's uni-app SDK, which no registry serves: the base class the runtime
// creates a registered native module from.
package io.dcloud.feature.uniapp.common;

public class UniModule {
}
