// Stand-in for the RxPermissions library's Permission: emitted once a permission request is answered.
package com.tbruyelle.rxpermissions2;

public class Permission {
}
