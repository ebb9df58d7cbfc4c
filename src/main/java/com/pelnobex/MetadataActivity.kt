/*
 * Shows a file's metadata, passed in as a JSON string extra, as a collapsible two-level tree under
 * a toolbar titled with the file name. onCreate reads the "Filename" and "Metadata" extras, then
 * either shows the empty-state view or builds TreeNode objects with MetadataNodeHolder views and
 * adds the resulting AndroidTreeView to the parent layout. Back navigation starts MainActivity
 * with a slide animation and finishes this activity.
 */
package com.pelnobex

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.files.MetadataBackClickListener
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView
import com.pelnobex.metashield.R
import com.google.gson.JsonParser
import androidx.appcompat.app.AppCompatActivity
import holder.MetadataNodeHolder
import java.io.StringReader

class MetadataActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_metadata)

		// Status bar colouring needs API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			getWindow().setStatusBarColor(resources.getColor(R.color.maincolor))
		}

		val titletoolbarmetadata = findViewById<TextView>(R.id.titletoolbarmetadata)
		val buttonbackmetadata = findViewById<ImageButton>(R.id.buttonbackmetadata)
		val linearlayoutparent = findViewById<LinearLayout>(R.id.ll_parent)
		val viewnometadata = findViewById<RelativeLayout>(R.id.viewnometadata)
		val buttonbackmetadataclick = MetadataBackClickListener(this)

		buttonbackmetadata.setOnClickListener(buttonbackmetadataclick)

		// The caller must supply both "Filename" and "Metadata" as String extras, or these casts
		// throw.
		val filename = this.intent.extras["Filename"] as String
		titletoolbarmetadata.text = filename
		val metadata = this.intent.extras["Metadata"] as String

		// The caller passes the text "null" when the file has no metadata
		if(metadata == "null")
		{
			viewnometadata.visibility = View.VISIBLE
			linearlayoutparent.visibility = View.GONE
		}
		else
		{
			viewnometadata.visibility = View.GONE
			linearlayoutparent.visibility = View.VISIBLE

			val parser = JsonParser()
			// Expected shape, traced: [{"Author":{"Values":["A","B"]}}] yields one key node
			// "Author" with value children "A" and "B". Parsing throws if the top level is not a
			// JSON array.
			val arrayjson = parser.parse(StringReader(metadata)).asJsonArray

			// The root holds every key node as a child, and AndroidTreeView renders the whole tree
			// from it.
			var root = TreeNode(MetadataNodeHolder.NodeItem(R.drawable.ic_arrow_drop_down, "Parent"))
			root.setViewHolder(MetadataNodeHolder(applicationContext, true, 0, 0, "Parent"))

			// Each array element is an object whose first key names the metadata field
			for(keyarray in arrayjson)
			{

				val nodekey = keyarray.asJsonObject
				// Only the first key of each object is read, so extra keys are ignored, and an
				// empty object makes elementAt(0) throw.
				val namekey = nodekey.keySet().elementAt(0)

				val childkeynode = TreeNode(MetadataNodeHolder.NodeItem(R.drawable.ic_key_metadata, namekey))
				childkeynode.setViewHolder(MetadataNodeHolder(applicationContext, false, R.layout.metadata_node, R.dimen.leftmarginkey, "Key"))
				root.addChild(childkeynode)

				val arraynode = nodekey.get(nodekey.keySet().elementAt(0))
				val arrayvalues = arraynode.asJsonObject.getAsJsonArray("Values")

				for(item in arrayvalues)
				{
					// asString needs each entry to be a JSON primitive, so a nested array or
					// object throws.
					val value = item.asString
					val childvaluenode = TreeNode(MetadataNodeHolder.NodeItem(R.drawable.ic_value_metadata, value))
					childvaluenode.setViewHolder(MetadataNodeHolder(applicationContext, false, R.layout.metadata_node, R.dimen.leftmarginchild, "Value"))
					childkeynode.addChild(childvaluenode)
				}
			}

			// Attach the tree view to the parent layout
			val treeView = AndroidTreeView(applicationContext, root)
			val tree = treeView.view
			linearlayoutparent.addView(tree)
		}
	}

	/**
	 * Rather than returning through the back stack, this launches a new MainActivity, plays the
	 * reverse slide and finishes this activity.
	 */
	override fun onBackPressed() {
		val main_activity = Intent(this, MainActivity::class.java)
		startActivity(main_activity)
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
		finish()
	}

}
