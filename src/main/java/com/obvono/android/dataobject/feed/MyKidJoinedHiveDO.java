package com.obvono.android.dataobject.feed;

import com.obvono.android.dataobject.PostDO;

// when my kid joins a hive
public class MyKidJoinedHiveDO extends PostDO {
}
