/*
 * Shows a full-width bottom popup with three linked wheels (province, city, area) and reports the
 * chosen names and ids to a SelectPopListener when finish is tapped. The constructor splits a flat
 * list of Province records by grade (1, 2, 3), linking each child to its parent through upid equal
 * to the parent's areaid. It stores the results in a province array and in name-keyed maps.
 * Spinning a wheel reaches onChanged, which cascades through updateCities into updateAreas and
 * refreshes the current name and id fields. Those fields are what the finish button hands to the
 * listener.
 */
package com.example.xiezang.viewone

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.example.xiezang.R
import com.example.xiezang.model.Province
import com.example.xiezang.myUtils.StringUtil
import com.example.xiezang.viewone.wheelview.OnWheelChangedListener
import com.example.xiezang.viewone.wheelview.WheelView
import com.example.xiezang.viewone.wheelview.adapter.ArrayWheelAdapter

class SelectPopWindow(
    var context: Activity,
    listener: SelectPopListener,
    lcs: ArrayList<Province>
) : PopupWindow(context), OnWheelChangedListener {
    /**
     * Inflated root of select_popwindow; the buttons, the wheels and pop_layout are all looked up
     * inside it.
     */
    private val mMenuView: View
    private val btn_cancel: TextView
    private val btn_finish: TextView
    lateinit var province: WheelView
    lateinit var city: WheelView
    lateinit var area: WheelView
    // 选择的地址值，用于回调页面
    private var mCurrentCityName: String? = null
    private var mCurrentProviceName: String? = null
    private var mCurrentCityNameID: String? = null
    private var mCurrentProviceNameID: String? = null
    // 地址数组的数据
    private val mProvinceDatas: Array<String?>
    /**
     * Parallel to mProvinceDatas: the same index gives a province's name and its areaid.
     */
    var mProvinceDatasId: Array<String?>

    // 下面四个表用来循环存储地址数据
    private val mCitisDatasMap = HashMap<String, Array<String?>>()
    /**
     * Each ID map mirrors its name map under the same key, with ids in the same order as the
     * names.
     */
    private val mCitisDatasMapID = HashMap<String, Array<String?>>()
    private val mAreaDatasMap = HashMap<String, Array<String?>>()
    private val mAreaDatasMapID = HashMap<String, Array<String?>>()

    /**
     * Starts as "" rather than null, so tapping finish before any area exists passes an empty
     * string.
     */
    private var mCurrentAreaName: String? = ""
    private var mCurrentAreaNameID: String? = ""
    var address_layout: View? = null
    var lcs: ArrayList<Province>
    /**
     * Receives names first and then ids, each in province, city, area order; a level with no
     * selection arrives as "".
     */
    interface SelectPopListener {
        fun doResult(
            provice: String?,
            city: String?,
            area: String?,
            mCurrentProviceNameID: String?,
            mCurrentCityNameID: String?,
            mCurrentAreaNameID: String?
        )
    }
    init {
        this.lcs = lcs
        mMenuView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.select_popwindow, null)
        btn_cancel = mMenuView.findViewById<View>(R.id.close) as TextView
        btn_finish = mMenuView.findViewById<View>(R.id.finish) as TextView
        btn_cancel.setOnClickListener { dismiss() }
        // Sends whatever the fields hold at the time of the tap, which is the first item of each
        // level if the user never spun a wheel.
        btn_finish.setOnClickListener {
            listener.doResult(
                mCurrentProviceName,
                mCurrentCityName,
                mCurrentAreaName,
                mCurrentProviceNameID,
                mCurrentCityNameID,
                mCurrentAreaNameID
            )
            dismiss()
        }
        setContentView(mMenuView)
        // The popup is full width and as tall as its content.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable, so the popup takes touches and key events while it is showing.
        isFocusable = true
        animationStyle = R.style.AnimBottom
        setBackgroundDrawable(ColorDrawable(0xb0000000.toInt()))
        mMenuView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Both event.y and pop_layout's top are measured in mMenuView's coordinates, so y
                // < top means the finger lifted on the dimmed strip above the panel.
                val view = mMenuView.findViewById<View>(R.id.pop_layout)
                val top = view.top
                val y = event.y.toInt()
                // Lifting a finger above the top of pop_layout
                // dismisses the popup, and every touch is consumed.
                if (event.action == MotionEvent.ACTION_UP && y < top) {
                    dismiss()
                }
                return true
            }
        })
        province = mMenuView.findViewById<View>(R.id.province) as WheelView
        city = mMenuView.findViewById<View>(R.id.city) as WheelView
        area = mMenuView.findViewById<View>(R.id.area) as WheelView
        // Keeps only grade 1 rows, in list order; these become the province wheel's items.
        val provinces = ArrayList<Province?>()
        run {
            var i = 0
            while (i < lcs.size) {
                val grade = lcs[i].grade
                if (grade != null && grade == 1) {
                    provinces.add(lcs[i])
                }
                i += 1
            }
        }
        mProvinceDatas = arrayOfNulls<String>(provinces.size)
        mProvinceDatasId = arrayOfNulls<String>(provinces.size)

        run {
            var i = 0
            while (i < provinces.size) {
                mProvinceDatas[i] = provinces[i]?.areaname
                mProvinceDatasId[i] = provinces[i]?.areaid
                i += 1
            }
        }
        // For each province this scans the whole list for its grade 2 children, and then scans it
        // again for each city's grade 3 children. The cost therefore grows with the number of
        // provinces and cities times the list length.
        var i = 0
        while (i < provinces.size) {
            val cities = ArrayList<Province>()
            var row = 0
            while (row < lcs.size) {
                val grade = lcs[row].grade
                if (grade != null && grade == 2 && provinces[i]?.areaid == lcs[row].upid) {
                    cities.add(lcs[row])
                }
                row += 1
            }
            val cityNames = arrayOfNulls<String>(cities.size)
            val cityIds = arrayOfNulls<String>(cities.size)

            run {
                var n = 0
                while (n < cities.size) {
                    cityNames[n] = cities[n].areaname
                    cityIds[n] = cities[n].areaid
                    n += 1
                }
            }
            // Keys are province names. A null name becomes the string "null" through toString().
            mCitisDatasMap[provinces[i]?.areaname.toString()] = cityNames
            mCitisDatasMapID[provinces[i]?.areaname.toString()] = cityIds
            var j = 0
            while (j < cities.size) {
                val areas = ArrayList<Province>()
                var areaRow = 0
                while (areaRow < lcs.size) {
                    val grade = lcs[areaRow].grade
                    // An area belongs to a city only when its upid equals that city's areaid;
                    // grade alone is not enough.
                    if (grade != null && grade == 3 && cities[j].areaid == lcs[areaRow].upid) {
                        areas.add(lcs[areaRow])
                    }
                    areaRow += 1
                }
                val areaNames = arrayOfNulls<String>(areas.size)
                val areaIds = arrayOfNulls<String>(areas.size)

                var n = 0
                while (n < areas.size) {
                    areaNames[n] = areas[n].areaname
                    areaIds[n] = areas[n].areaid
                    n += 1
                }
                // 以省名加市名作为区县表的键
                mAreaDatasMap[provinces[i]?.areaname + cities[j].areaname] = areaNames
                mAreaDatasMapID[provinces[i]?.areaname + cities[j].areaname] = areaIds
                j += 1
            }
            i += 1
        }
        // Only the province wheel gets its adapter here. The city and area wheels are filled by
        // updateCities and updateAreas.
        province.setViewAdapter(ArrayWheelAdapter(context, mProvinceDatas))
        province.addChangingListener(this)
        city.addChangingListener(this)
        area.addChangingListener(this)
        province.visibleItems = 5
        city.visibleItems = 5
        area.visibleItems = 5
        // Needs every table above to be built first, because it reads mProvinceDatas at the
        // province wheel's current item and then fills the city and area wheels.
        updateCities()
        updateAreas()
    }
    /**
     * Moves each wheel to the first item whose name matches exactly. An empty or unmatched name
     * leaves that wheel where it was. The city and area steps run only when localPro is non-empty.
     */
    fun setIndexStr(localPro: String, localCity: String, localDis: String) {
        if (!StringUtil.isEmpty(localPro)) {
            var i = 0
            while (i < mProvinceDatas.size) {
                if (mProvinceDatas[i] == localPro) {
                    province.currentItem = i
                    break
                }
                i++
            }
            if (!StringUtil.isEmpty(localCity)) {
                // Looks up cities by localPro even when no province matched it, so an unknown
                // province name skips the city step.
                if (mCitisDatasMap[localPro] != null && (mCitisDatasMap[localPro]?.size!! > 0)) {
                    val ss = mCitisDatasMap[localPro]
                    var i = 0
                    while (i < ss!!.size) {
                        if (ss[i] == localCity) {
                            city.currentItem = i
                            break
                        }
                        i++
                    }
                }
            }
            if (!StringUtil.isEmpty(localDis)) {
                // Uses the same province-plus-city name concatenation as the tables, for example
                // "P" + "C" gives "PC".
                val areaKey = localPro + localCity
                if (mAreaDatasMap[areaKey] != null && mAreaDatasMap[areaKey]?.size!! > 0) {
                    val ss = mAreaDatasMap[areaKey]
                    var i = 0
                    while (i < ss?.size!!) {
                        if (ss[i] == localDis) {
                            area.currentItem = i
                            break
                        }
                        i++
                    }
                }
            }
        }
    }
    /**
     * Reads the city wheel's index against the current province's city list, records that city,
     * and reloads the area wheel with the first area selected.
     */
    private fun updateAreas() {
        val currentItem = city.currentItem
        if (mCitisDatasMap[mCurrentProviceName]?.size!! > currentItem) {
            mCurrentCityName = mCitisDatasMap[mCurrentProviceName]!![currentItem]

            mCurrentCityNameID = mCitisDatasMapID[mCurrentProviceName]!![currentItem]

            var areas = mAreaDatasMap[mCurrentProviceName + mCurrentCityName]
            var areasid = mAreaDatasMapID[mCurrentProviceName + mCurrentCityName]

            // A city with no grade 3 children gets one blank item, so the wheel is never empty and
            // the area results become "".
            if (areas == null || areas.isEmpty()) {
                areas = arrayOf("")
                areasid = arrayOf("")
            }
            area.setViewAdapter(ArrayWheelAdapter(context, areas))
            area.currentItem = 0
            if (area.currentItem == 0) {
                mCurrentAreaName = areas[0].toString()
                mCurrentAreaNameID = areasid!![0].toString()
            }
        } else {
            // The selected city index is past the end of this province's list (or it has no
            // cities), so show one blank area and clear the city and area results.
            mCurrentCityName = ""
            mCurrentCityNameID = ""
            val areas = arrayOf("")
            val areasid = arrayOf("")
            area.setViewAdapter(ArrayWheelAdapter(context, areas))
            area.currentItem = 0
            if (area.currentItem == 0) {
                mCurrentAreaName = areas[0]
                mCurrentAreaNameID = areasid[0]
            }
        }
    }
    /**
     * Records the selected province, loads its cities (or one blank item if none are mapped),
     * resets to the first city, and then cascades into updateAreas.
     */
    private fun updateCities() {
        val currentItem = province.currentItem
        mCurrentProviceName = mProvinceDatas[currentItem]
        mCurrentProviceNameID = mProvinceDatasId[currentItem]
        var cities = mCitisDatasMap[mCurrentProviceName]
        if (cities == null) {
            cities = arrayOf("")
        }
        city.setViewAdapter(ArrayWheelAdapter(context, cities))
        // Resets the city wheel to the first city so that the index updateAreas reads is valid for
        // the new list.
        city.currentItem = 0
        updateAreas()
    }
    /**
     * Wheels are told apart by identity. Province changes refresh both lower wheels, city changes
     * refresh only the areas, and area changes just update the area fields.
     */
    override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
        if (wheel === province) {
            updateCities()
        } else if (wheel === city) {
            updateAreas()
        } else if (wheel === area) {
            // Reads from the same province-plus-city key that updateAreas used to fill the area
            // wheel. A city without areas has the one blank item there, so it reads "".
            mCurrentAreaName = mAreaDatasMap[mCurrentProviceName + mCurrentCityName]?.getOrNull(newValue) ?: ""
            mCurrentAreaNameID =
                mAreaDatasMapID[mCurrentProviceName + mCurrentCityName]?.getOrNull(newValue) ?: ""
        }
    }
}
