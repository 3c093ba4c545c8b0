package com.lorvenor.beidou_android.page.fragment

import com.lorvenor.beidou_android.base.SP

/* The home screen's four tabs, each showing its page of the config. */

class HomeFragment : H5BaseFragment() {
    override fun pageUrl() = SP.configInfo?.url
}

class SmallClassFragment : H5BaseFragment() {
    override fun pageUrl() = SP.configInfo?.smallClass
}

class CourseFragment : H5BaseFragment() {
    override fun pageUrl() = SP.configInfo?.curriculumList
}

class MineFragment : H5BaseFragment() {
    override fun pageUrl() = SP.configInfo?.find
}
