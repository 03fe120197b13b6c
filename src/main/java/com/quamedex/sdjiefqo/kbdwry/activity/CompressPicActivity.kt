/*
 * Lets the user choose a compression level and a quality percentage for each image passed in the
 * "data" extra, shows the original and estimated compressed size, and offers a press-and-hold
 * preview. Each MediaModel becomes a CompressModel in a horizontal, page-snapping list, and the
 * first visible page is the one that quality clicks, size estimates and previews act on. The
 * effective index is a base level from compressNumList times the seek bar progress plus one. The
 * compress button calls onAdClosed, which posts the launch of CompressResultActivity, and a
 * RESULT_OK from that screen closes this one too.
 */
package com.quamedex.sdjiefqo.kbdwry.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.quamedex.sdjiefqo.kbdwry.App
import com.quamedex.sdjiefqo.kbdwry.ad.AdActivity
import com.quamedex.sdjiefqo.kbdwry.adapter.BaseCheckPositionAdapter
import com.quamedex.sdjiefqo.kbdwry.cache.FileUtils
import com.quamedex.sdjiefqo.kbdwry.cache.ImageCompressor
import com.quamedex.sdjiefqo.kbdwry.entity.CompressModel
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import java.io.File
import jzfd.sdjiefqo.kbdwry.R
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_compress_pic.*

class CompressPicActivity : AdActivity(),View.OnClickListener
{

   // Maps quality positions 0 to 3 to base levels, so position 2 ("高等") gives 7, and with seek bar
   // progress 4 the index is 7 * 5 = 35.
   private val compressNumList = arrayListOf(1,4,7,9)
   private lateinit var qualityAdapter : BaseCheckPositionAdapter<String,BaseViewHolder>
   private lateinit var picAdapter : BaseCheckPositionAdapter<CompressModel,BaseViewHolder>
   private lateinit var resultLauncher: ActivityResultLauncher<Intent>
   // True only while a finger is on the preview button, so a preview that finishes after release
   // is not shown.
   private var touchingPreview = false
   // Set while a preview compression is running, so repeated touch events start no second one.
   private var previewing = false
   // Counter stamped on each size estimate, so only the newest result is written to the label.
   private var sizeRequest = 0

   override fun getLayoutId(): Int
   {
	  return R.layout.activity_compress_pic
   }

   override fun init()
   {
	  topBar.addLeftBackImageButton().setOnClickListener {
		 finish()
	  }
	  topBar.setTitle("图片压缩")
	  ib_compress.setOnClickListener(this)
	  resultLauncher =
		 registerForActivityResult(ActivityResultContracts.StartActivityForResult())
		 {
			if (it.resultCode == Activity.RESULT_OK)
			{
			   finish()
			}
		 }

	  ib_on_off.setOnClickListener {
		 if(ib_preview.visibility == View.VISIBLE)
		 {
			ib_preview.visibility = View.GONE
			// INVISIBLE rather than GONE keeps ll2's space in the layout while it is hidden.
			ll2.visibility = View.INVISIBLE
		 }else
		 {
			ib_preview.visibility = View.VISIBLE
			ll2.visibility = View.VISIBLE
		 }
	  }

	  // DOWN and MOVE events show the overlay and request a preview, and UP or CANCEL hides it.
	  // Returning true consumes the gesture, so the UP event still reaches this listener.
	  ib_preview.setOnTouchListener { _, event ->
		 if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL )
		 {
			//关闭预览
			touchingPreview = false
			view.visibility = View.INVISIBLE
			img_preview.visibility = View.INVISIBLE
		 }else
		 {
			//打开预览
			touchingPreview = true
			view.visibility = View.VISIBLE
			img_preview.visibility = View.VISIBLE
			compressPreview()
		 }
		 return@setOnTouchListener true
	  }

	  rv_pics.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
	  val data = intent.getParcelableArrayListExtra<MediaModel>("data")
	  // Shows the compressed output once desFilePath is set, and otherwise the source image.
	  picAdapter = object : BaseCheckPositionAdapter<CompressModel,BaseViewHolder>(R.layout.item_res)
	  {
		 override fun convert(holder: BaseViewHolder, item: CompressModel)
		 {
			val imgView = holder.getView<QMUIRadiusImageView2>(R.id.iv_item1)
			if(item.desFilePath.isNullOrEmpty())
			{
			   Glide.with(this@CompressPicActivity)
				  .load(item.filePath)
				  .into(imgView)
			}else
			{
			   Glide.with(this@CompressPicActivity)
				  .load(item.desFilePath)
				  .into(imgView)
			}
		 }
	  }
	  rv_pics.adapter = picAdapter

	  val pagerSnapHelper = PagerSnapHelper() //实现RecyclerView的分页
	  pagerSnapHelper.attachToRecyclerView(rv_pics) //将指定的recyclerView与snapHelper进行绑定

	  rv_pics.addOnScrollListener(

		 object : RecyclerView.OnScrollListener()
		 {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
			{
			   super.onScrollStateChanged(recyclerView, newState)
			   // Sizes refresh once the pager snap settles on a page.
			   if(newState == RecyclerView.SCROLL_STATE_IDLE)
			   {
				  updateSizeInfo()
			   }
			}
		 }
	  )

	  val list = arrayListOf<CompressModel>()
	  if(!data.isNullOrEmpty())
	  {
		 data.forEach {item ->
			val model = CompressModel()
			model.filePath = item.path
			// Every image starts at level 9, the last entry of compressNumList.
			model.compressNum = 9
			list.add(model)
		 }
	  }
	  picAdapter.setList(list)

	  // Posted so that it runs after layout, when findFirstVisibleItemPosition can report the page
	  // on screen.
	  rv_pics.post {
		 updateSizeInfo()
	  }

	  initQuality()

	  initSeekBar()
   }

	// Shows the original size at once and works out the compressed size on a background thread,
	// for the page currently in view.
	private fun updateSizeInfo()
	{
		val lm = rv_pics.layoutManager as LinearLayoutManager
		val position = lm.findFirstVisibleItemPosition()

		val model = picAdapter.getItem(position)
		val filePath = model.filePath
		val compressNum = model.compressNum
		// Progress is shifted by one so the factor starts at 1, and seek bar progress 4 gives
		// factor 5 and the label "50%".
		val progress = mSeekbar.progress + 1
		val file = File(filePath)
		val orgSize = FileUtils.getFileSize(file)

		tv_bf_size.text = FileUtils.formatSize(orgSize)
		// The format is chosen by extension, ignoring case, and any extension other than png or
		// webp falls back to JPEG.
		val format = when {
			filePath.endsWith(".png", true) -> {
				Bitmap.CompressFormat.PNG
			}
			filePath.endsWith(".webp", true) -> {
				Bitmap.CompressFormat.WEBP
			}
			else -> {
				Bitmap.CompressFormat.JPEG
			}
		}
		// Only the latest request's size is shown, as the threads may finish out of order.
		val request = ++sizeRequest
		thread {
			val bytes = ImageCompressor.getCompressedSize(filePath,format,compressNum * progress)
			runOnUiThread {
				if (request == sizeRequest) tv_after_size.text = FileUtils.formatSize(bytes)
			}
		}
		// The percentage label is set at once, before the background estimate returns.
		tv_seek_size.text = "${(progress) * 10}%"
	}

   private fun initSeekBar()
   {
	  mSeekbar.setOnSeekBarChangeListener(

		 object : SeekBar.OnSeekBarChangeListener
		 {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean)
			{
			   // Only drags by the user refresh the sizes, not progress set from code.
			   if(fromUser)
			   {
				  updateSizeInfo()
			   }
			}
			override fun onStartTrackingTouch(seekBar: SeekBar?)
			{

			}
			override fun onStopTrackingTouch(seekBar: SeekBar?)
			{

			}

		 }
	  )
   }

   private fun initQuality()
   {
	  val qltList = arrayListOf("低等","中等","高等","无损")

	  qualityAdapter = object : BaseCheckPositionAdapter<String,BaseViewHolder>(R.layout.item_quality,qltList)
	  {
		 override fun convert(holder: BaseViewHolder, item: String)
		 {
			val tv = holder.getView<TextView>(R.id.tv_name)
			tv.text = item
			if(selectedPosition == holder.adapterPosition)
			{
			   holder.setImageResource(R.id.item_bg_img,R.mipmap.item_compress_sel)
			}else
			{
			   holder.setImageResource(R.id.item_bg_img,R.mipmap.item_compress_default)
			}
		 }
	  }

	  // The level is stored only when setSelectedPosition returns true, and only on the page in
	  // view, so other pages keep their own compressNum.
	  qualityAdapter.setOnItemClickListener { _, _, position ->
		 if (qualityAdapter.setSelectedPosition(position)) {
			val compressNum = compressNumList[position]
			val item = picAdapter.getItem((rv_pics.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
			item.compressNum = compressNum
			updateSizeInfo()
		 }
	  }

	  rv_qlt.layoutManager = GridLayoutManager(this, 4)
	  rv_qlt.adapter = qualityAdapter

   }

   private fun openResultActivity()
   {
	  val intent = Intent(this, CompressResultActivity::class.java)
	  val data = picAdapter.data
	  intent.putParcelableArrayListExtra("data",(data as ArrayList))
	  // The index sent to the result screen uses the quality list's current selection, not each
	  // model's stored compressNum. The cast above assumes the adapter's data is an ArrayList.
	  val compressIndex = compressNumList[qualityAdapter.selectedPosition]
	  intent.putExtra("compress_index",compressIndex * (mSeekbar.progress + 1))
	  resultLauncher.launch(intent)
   }

   override fun onAdClosed()
   {
	  super.onAdClosed()
	  // Posting defers the launch to a later pass of the UI loop, after super.onAdClosed has
	  // returned.
	  topBar.post {
		 openResultActivity()
	  }
   }

   override fun onClick(v: View?)
   {
	  when(v)
	  {
		 ib_compress->{
			// The compress button goes straight to onAdClosed, which opens the result screen.
			onAdClosed()
		 }

	  }
   }

	// Compresses the page in view to a new file under mediaDir, named with FileUtils.generateName
	// and given the source's extension, then loads it into img_preview if the finger is still
	// down.
	private fun compressPreview()
	{
		if(previewing) return
		previewing = true
		val lm = rv_pics.layoutManager as LinearLayoutManager
		val position = lm.findFirstVisibleItemPosition()

		val model = picAdapter.getItem(position)
		val filePath = model.filePath

		val format = when {
			filePath.endsWith(".png", true) -> {
				Bitmap.CompressFormat.PNG
			}
			filePath.endsWith(".webp", true) -> {
				Bitmap.CompressFormat.WEBP
			}
			else -> {
				Bitmap.CompressFormat.JPEG
			}
		}
		val compressNum = model.compressNum
		val progress = mSeekbar.progress + 1
		val index = compressNum * progress

		// The extension is the text after the last dot, so "a.b.png" yields "png".
		val dotIndex = filePath.lastIndexOf(".")
		val extension = filePath.substring(dotIndex + 1)

		val savePath = App.getContext().mediaDir + "/" + FileUtils.generateName() + "." + extension

		thread {
			ImageCompressor.compressToFile(filePath,format,index,savePath,object :ImageCompressor.SaveListener{
				override fun onCompressed(srcPath: String?, dstPath: String?)
				{
				   // The listener may run off the UI thread, so the flag and the views are updated
				   // through runOnUiThread.
				   runOnUiThread {
					  previewing = false
					  // When the finger was lifted during compression, the saved file is left in
					  // place but not shown.
					  if (touchingPreview)
						{
							view.visibility = View.VISIBLE
							img_preview.visibility = View.VISIBLE
							Log.i("aaa","toPreviewCompress savePath =  " + savePath)
							Glide.with(this@CompressPicActivity).load(savePath).into(img_preview)
						}
					}
				}
			})
		}
	}

}
