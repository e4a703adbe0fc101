/*
 * Empty subclass of PostDO that adds no fields or behavior.
 */
package com.obvono.android.dataobject.feed;

import com.obvono.android.dataobject.PostDO;

public class NewHiveGroupCreatedDO extends PostDO {

}
