/*
 * Lets a signed-in user submit typed feedback text and browse the server's accepted feedback three
 * items per page. onCreateView wires the views, the character counter and the submit click, then
 * loads page 1. Submitting checks the chosen type and the text length, requires a token from
 * TokenManager, then posts through ApiService in lifecycleScope; on success it clears the form and
 * reloads page 1. Each successful page load updates the adapter, the shared currentPage and
 * totalPage, and the tab title, then rebuilds the pagination strip, whose clicks call the loader
 * again.
 */
package com.welrato.app.ui.Dashboard

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrato.app.R
import com.welrato.app.http.ApiService
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.FeedbackRequest
import com.welrato.app.http.model.TokenManager

import kotlinx.coroutines.launch

class DashboardFragment : Fragment() {

    private lateinit var feedbackEditText: EditText
    private lateinit var charCountTextView: TextView
    private lateinit var radioGroup: RadioGroup
    private lateinit var submitButton: Button
    private lateinit var acceptedFeedbackRecyclerView: RecyclerView
    private lateinit var feedbackAdapter: FeedbackAdapter
    private lateinit var paginationLayout: LinearLayout

    /**
     * currentPage and totalPage are written only after a successful load, so a failed page request
     * leaves the strip showing the last good page.
     */
    private var currentPage = 1
    private var totalPage = 1
    private val pageSize = 3

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard2, container, false)

        // 初始化视图组件
        feedbackEditText = view.findViewById(R.id.feedbackEditText)
        charCountTextView = view.findViewById(R.id.charCountTextView)
        radioGroup = view.findViewById(R.id.radioGroup)
        submitButton = view.findViewById(R.id.submitButton)
        acceptedFeedbackRecyclerView = view.findViewById(R.id.acceptedFeedbackRecyclerView)

        // 设置RecyclerView
        acceptedFeedbackRecyclerView.layoutManager = LinearLayoutManager(context)
        // Starts with an empty list so the RecyclerView has an adapter before the first network
        // response arrives.
        feedbackAdapter = FeedbackAdapter(emptyList())
        acceptedFeedbackRecyclerView.adapter = feedbackAdapter

        paginationLayout = view.findViewById(R.id.paginationLayout)

        // 设置文本框字符计数监听
        feedbackEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts the raw text, including leading and trailing spaces, while the submit
                // check measures the trimmed text, so the two can differ.
                charCountTextView.text = "${s?.length ?: 0}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 设置提交按钮点击事件
        submitButton.setOnClickListener {
            handleSubmitFeedback()
        }

        // 加载已采纳的反馈列表
        loadAcceptedFeedbackList()

        return view
    }

    /**
     * 处理反馈提交
     */
    private fun handleSubmitFeedback() {
        // The checks run in a fixed order (type, empty text, under 5, over 200, token), and only
        // the first one that fails shows a message.
        val selectedId = radioGroup.checkedRadioButtonId
        if (selectedId == View.NO_ID) {
            Toast.makeText(context, getString(R.string.please_select_option), Toast.LENGTH_SHORT).show()
            return
        }
        val feedbackText = feedbackEditText.text.toString().trim()
        if (feedbackText.isEmpty()) {
            Toast.makeText(context, getString(R.string.please_enter_feedback), Toast.LENGTH_SHORT).show()
            return
        }

        // 验证反馈内容长度
        if (feedbackText.length < 5) {
            Toast.makeText(context, "反馈内容不能少于5个字符", Toast.LENGTH_SHORT).show()
            return
        }

        if (feedbackText.length > 200) {
            Toast.makeText(context, "反馈内容不能超过200个字符", Toast.LENGTH_SHORT).show()
            return
        }

        val selectedRadioButton = requireView().findViewById<RadioButton>(selectedId)
        // The feedback type sent to the server is the visible label of the checked radio button,
        // not its id.
        val type = selectedRadioButton.text.toString()
        val feedbackRequest = FeedbackRequest(feedbackText, type)

        // 检查是否已登录
        val tokenManager = TokenManager(requireContext())
        val token = tokenManager.getValidToken()

        // A null token and a token whose accessToken is null are both treated as not logged in,
        // and no request is made.
        if (token?.accessToken == null) {
            Toast.makeText(context, getString(R.string.please_login_first), Toast.LENGTH_SHORT).show()
            return
        }

        val apiService = RetrofitClient.getApiService(requireContext())

        submitFeedbackRequest(apiService, feedbackRequest)
    }

    /**
     * 发送反馈提交请求
     */
    private fun submitFeedbackRequest(apiService: ApiService, feedbackRequest: FeedbackRequest) {
        // lifecycleScope ties the request to the fragment's lifecycle, so the coroutine is
        // cancelled if the fragment is destroyed.
        lifecycleScope.launch {
            try {
                val response = apiService.submitFeedback(feedbackRequest)
                val feedbackResponse = if (response.isSuccessful) response.body() else null
                // Success needs both an HTTP 2xx status and a body whose code is 200; a 2xx reply
                // with another code goes to the failure branch.
                if (feedbackResponse != null && feedbackResponse.code == 200) {
                    Toast.makeText(context, getString(R.string.feedback_submit_success), Toast.LENGTH_SHORT).show()

                    // 清空表单
                    feedbackEditText.text.clear()
                    radioGroup.clearCheck()

                    // 重新加载反馈列表
                    loadAcceptedFeedbackList()
                } else {
                    // 显示详细错误信息
                    val errorMessage = response.body()?.msg ?: response.message()
                    Toast.makeText(context, getString(R.string.feedback_submit_failed, errorMessage), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 加载指定页的已采纳反馈列表
     */
    private fun loadAcceptedFeedbackList(page: Int = 1) {
        val apiService = RetrofitClient.getApiService(requireContext())
        lifecycleScope.launch {
            try {
                // The page number is 1-based; pageSize is fixed at 3 per request.
                val response = apiService.getAcceptedFeedbacks(page, pageSize)
                if (response.isSuccessful && response.body()?.code == 200) {
                    val data = response.body()?.data
                    val feedbacks = data?.feedbacks ?: emptyList()

                    feedbackAdapter.updateData(feedbacks)

                    // 分页逻辑
                    val total = data?.total ?: 0
                    // Ceiling division: a total of 7 gives 7 % 3 = 1, so 7 / 3 + 1 = 3 pages, and
                    // a total of 6 gives exactly 2. A total of 0 gives 0 pages.
                    totalPage = if (total % pageSize == 0) total / pageSize else total / pageSize + 1
                    currentPage = page
                    updatePaginationButtons()

                    // 标题显示总数量
                    val tvLatest = view?.findViewById<TextView>(R.id.tabLatest)
                    tvLatest?.text = getString(R.string.accepted_feedback_tab, total)

                } else {
                    Toast.makeText(context, getString(R.string.get_feedback_failed), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updatePaginationButtons() {
        // The strip is rebuilt from scratch on every load, so the old buttons and their click
        // handlers, which captured old page numbers, are dropped.
        paginationLayout.removeAllViews()
        paginationLayout.visibility = View.VISIBLE

        // 显示页码范围，最多5页，例如以当前页为中心
        val maxButtons = 5
        val half = maxButtons / 2

        // Centres a window of up to five pages on the current one: currentPage 8 of 10 gives 6 to
        // 10.
        var start = currentPage - half
        var end = currentPage + half

        // 边界处理
        if (start < 1) {
            start = 1
            end = maxButtons
        }
        // Near the end the window slides back: currentPage 10 of 10 gives end 10 and start 6. With
        // currentPage 1 of 3, start first becomes 1 and end 5, then end is cut to 3 and start
        // stays 1.
        if (end > totalPage) {
            end = totalPage
            start = (end - maxButtons + 1).coerceAtLeast(1)
        }

        // 添加左箭头
        val leftArrow = ImageView(requireContext()).apply {
            setImageResource(R.drawable.ic_arrow_left)
            setPadding(24, 12, 24, 12)
            // Dimmed on page 1; the click handler also checks the bound, so a click there does
            // nothing.
            isEnabled = currentPage != 1
            alpha = if (currentPage == 1) 0.3f else 1f
            setOnClickListener {
                if (currentPage > 1) loadAcceptedFeedbackList(currentPage - 1)
            }
        }
        paginationLayout.addView(leftArrow)

        // 添加页码按钮
        for (i in start..end) {
            val pageButton = TextView(requireContext()).apply {
                text = i.toString()
                setPadding(24, 12, 24, 12)
                setBackgroundResource(if (i == currentPage) R.drawable.bg_page_selected else R.drawable.bg_page_normal)
                setTextColor(if (i == currentPage) Color.WHITE else Color.parseColor("#333333"))
                textSize = 16f
                // Clicking the page already shown does nothing, which avoids a needless reload.
                setOnClickListener { if (i != currentPage) loadAcceptedFeedbackList(i) }
            }

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(8, 0, 8, 0)
            }

            paginationLayout.addView(pageButton, params)
        }

        // 添加右箭头
        val rightArrow = ImageView(requireContext()).apply {
            setImageResource(R.drawable.ic_arrow_right)
            setPadding(24, 12, 24, 12)
            // The right arrow is dimmed on the last page, and its click only loads when a later
            // page exists.
            isEnabled = currentPage != totalPage
            alpha = if (currentPage == totalPage) 0.3f else 1f
            setOnClickListener {
                if (currentPage < totalPage) loadAcceptedFeedbackList(currentPage + 1)
            }
        }
        paginationLayout.addView(rightArrow)
    }

}
