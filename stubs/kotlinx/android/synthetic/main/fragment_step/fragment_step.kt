// Stand-in for the Kotlin Android Extensions synthetic views of layout fragment_step (used by HomeFragment).
package kotlinx.android.synthetic.main.fragment_step

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.bralavia.stepearn.R
import cn.bralavia.stepearn.widget.meter_view.MeterView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

/**
 * Looks up each view of the step screen by id on every access, with no caching. Before the
 * fragment has a view, requireView() throws, whereas Kotlin Android Extensions caches views and
 * gives null there.
 */
val Fragment.icon_human: View get() = requireView().findViewById<View>(R.id.icon_human)!!
val Fragment.ll_step_money: View get() = requireView().findViewById<View>(R.id.ll_step_money)!!
val Fragment.llInvite: View get() = requireView().findViewById<View>(R.id.llInvite)!!
val Fragment.tv_step_receive: TextView get() = requireView().findViewById<TextView>(R.id.tv_step_receive)!!
val Fragment.mSmartRefreshLayout: SmartRefreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)!!
val Fragment.step_count: TextView get() = requireView().findViewById<TextView>(R.id.step_count)!!
val Fragment.tv_step_walk: TextView get() = requireView().findViewById<TextView>(R.id.tv_step_walk)!!
val Fragment.tv_step_time: TextView get() = requireView().findViewById<TextView>(R.id.tv_step_time)!!
val Fragment.tv_step_calorie: TextView get() = requireView().findViewById<TextView>(R.id.tv_step_calorie)!!
val Fragment.tv_reward_notice: TextView get() = requireView().findViewById<TextView>(R.id.tv_reward_notice)!!
val Fragment.tvInviteRewardGlod: TextView get() = requireView().findViewById<TextView>(R.id.tvInviteRewardGlod)!!
val Fragment.gold_coin_1: TextView get() = requireView().findViewById<TextView>(R.id.gold_coin_1)!!
val Fragment.gold_coin_2: TextView get() = requireView().findViewById<TextView>(R.id.gold_coin_2)!!
val Fragment.gold_coin_3: TextView get() = requireView().findViewById<TextView>(R.id.gold_coin_3)!!
val Fragment.gold_coin_4: TextView get() = requireView().findViewById<TextView>(R.id.gold_coin_4)!!
val Fragment.gold_coin_5: TextView get() = requireView().findViewById<TextView>(R.id.gold_coin_5)!!
val Fragment.gold_coin_6: TextView get() = requireView().findViewById<TextView>(R.id.gold_coin_6)!!
val Fragment.custom_step_meterivew: MeterView get() = requireView().findViewById<MeterView>(R.id.custom_step_meterivew)!!
val Fragment.banner: Banner get() = requireView().findViewById<Banner>(R.id.banner)!!
