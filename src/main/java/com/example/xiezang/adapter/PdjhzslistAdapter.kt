/*
 * Shows delivery entries, each with status text, delivery names and a product picture, in a
 * RecyclerView. When bool is true the list acts as an endless loop over the same entries.
 */
package com.example.xiezang.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.xiezang.R
import com.example.xiezang.model.WuliuModel
import java.util.HashMap

class PdjhzslistAdapter(private val context: Context, private val listBeans: List<WuliuModel.LWuliuBean>, private val bool: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    var map: HashMap<*, *> = HashMap<Any, Any>()

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_pdjh, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Maps a list position onto the real entries. With 3 entries, position 7 gives 7 % 3 = 1,
        // the second entry. listBeans must hold at least one entry, or the modulo divides by zero.
        val realPosition = position % listBeans.size
        val wheelListBean = listBeans[realPosition]
        (holder as ViewHolder).tvContent.text = wheelListBean.status
        holder.tvName.text = wheelListBean.deliverynames
        Glide.with(context)
                .load(wheelListBean.prod_pic)
                .into(holder.ivShop)
    }

    /**
     * With bool true the count is Integer.MAX_VALUE, so the list scrolls far past its data and
     * repeats the entries through the modulo above. Otherwise it holds exactly one row per entry.
     */
    override fun getItemCount(): Int{
        return if (bool) {
            Integer.MAX_VALUE
        }else{
            listBeans.size
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Looks up the three child views once, when the holder is created, so binds reuse them without
     * searching again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvName: TextView
        lateinit var ivShop: ImageView
        lateinit var tvContent: TextView
        init {
            tvName = itemView.findViewById(R.id.tv_name)
            ivShop = itemView.findViewById(R.id.iv_shop)
            tvContent = itemView.findViewById(R.id.tv_content)
        }
    }

}
