/*
 * Shows a course's class schedule as a three-level tree once an event bus message names the
 * product. The fragment is registered on the bus from onCreate to onDestroy. A code 1 message
 * carrying "id,flag" stores the flag and requests that id's schedule from ApiClient. The reply
 * either adds an empty placeholder, or builds TreeNodes under root and adds the rendered tree to
 * the container.
 */
package com.jallevo.app.qqk.course

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.view.NodeViewFactory
import com.solmevan.doctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.d

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ClassScheduleFragment : Fragment() {

    private lateinit var root: TreeNode
    /**
     * Second comma field of the latest code 1 message; it is read when a reply is rendered, not
     * when the request is made.
     */
    private var isBuy = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_class_schedule, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each later schedule reply adds its nodes to this same root.
        root = TreeNode.root()
    }

    private fun initView(pid: String) {
        val view = d(root, activity!!
                , NodeViewFactory(activity!!, TREETYPE, pid, isBuy)).a()
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        this.view!!.findViewById<LinearLayout>(R.id.container).addView(view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getProductId(event: MessageEvent<String>) {
        if (event.code == 1) {
            // Messages without a comma are dropped; for "42,1" the id is "42" and isBuy becomes
            // "1", and any further fields are ignored.
            if (event.data!!.contains(',')) {
                val ids = event.data!!.split(",")
                isBuy = ids[1]
                getClassSchedule(ids[0])
            }
        }
    }

    private fun getClassSchedule(id: String) {
        ApiClient.CourseApi.getClassSchedule(id) { nodes ->
            // A reply after the view is gone (the screen was left) has nowhere to show.
            if (view == null) return@getClassSchedule
            if (nodes.size == 0) {
                loadEmptyLayout()
            } else {
                initData(nodes)
                initView(id)
            }
        }
    }

    private fun loadEmptyLayout() {
        // Inflated with no parent, so the root layout attributes in its XML are not applied.
        val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_empty_view, null)
        this.view!!.findViewById<LinearLayout>(R.id.container).addView(view)
    }

    /**
     * 0 一级
     * 1 二级
     * 2 三级
     */
    private fun initData(nodes: ArrayList<ClassScheduleResponse>) {
        // Each node gets 0, 1 or 2 by depth, as the doc comment lists, and is attached to its
        // parent only after its own children.
        nodes.forEach { first ->
            val firstNode = TreeNode(first)
            firstNode.a(0)
            first.children.forEach { second ->
                val secondNode = TreeNode(second)
                secondNode.a(1)
                second.children.forEach { third ->
                    val thirdNode = TreeNode(third)
                    thirdNode.a(2)
                    secondNode.a(thirdNode)
                }
                firstNode.a(secondNode)
            }
            root.a(firstNode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val TREETYPE = 1
        const val TAG = "ClassScheduleFragment"
    }
}
