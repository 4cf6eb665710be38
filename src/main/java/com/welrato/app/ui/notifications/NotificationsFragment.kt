/*
 * Loads product categories and the product styles of the selected category into two grids, with
 * pull-to-refresh reloading both. Loading starts in onViewCreated or on pull: fetchCategories
 * resets the selection to the first category and chains into fetchProductStyles, which a category
 * tap also calls. Only the newest styles request may write productStyles, because each call
 * cancels the job held in stylesJob. The refresh indicator is cleared by whichever step ends the
 * chain. Both requests send the language code from getApiLang.
 */
package com.welrato.app.ui.notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrato.app.R
import com.welrato.app.Utils.LanguageUtils
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.ProductCategory
import com.welrato.app.http.model.ProductStyle
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NotificationsFragment : Fragment() {

    private lateinit var productRecyclerView: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var productAdapter: ProductAdapter
    var categories = listOf<ProductCategory>()
    var productStyles = listOf<ProductStyle>()

    var selectedCategoryIndex = 0 // Track selected category index
    private var stylesJob: Job? = null // The latest category's fetch; a newer one cancels it

    // 辅助方法：根据当前语言设置返回对应的 API Lang
    private fun getApiLang(context: Context): String {
        // Maps the stored language to the API's "en" or "cn", falling back to "cn" for anything
        // else; for example "zh-TW" gives "cn", and "system" on a device whose locale is "fr" also
        // gives "cn".
        val lang = LanguageUtils.getCurrentLanguage(context)
        return when {
            lang.startsWith("en", ignoreCase = true) -> "en"
            lang.startsWith("zh", ignoreCase = true) -> "cn"
            lang == "system" -> {
                val sysLang = Locale.getDefault().language
                if (sysLang.startsWith("en", ignoreCase = true)) "en" else "cn"
            }
            else -> "cn"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notifications2, container, false)
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        val classicsHeader = ClassicsHeader(requireContext())
        classicsHeader.setEnableLastTime(false) // 不显示时间
        refreshLayout.setRefreshHeader(classicsHeader)


        val categoryRecyclerView = view.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        categoryRecyclerView.layoutManager = GridLayoutManager(context, 1) // Single-column list
        // The tapped index is looked up in categories, which works because the adapter's labels
        // were built from that same list in the same order.
        categoryAdapter = CategoryAdapter(emptyList()) { selectedIndex ->
            selectedCategoryIndex = selectedIndex
            val productId = categories[selectedIndex].productId
            fetchProductStyles(productId) // Fetch ProductStyles
        }
        categoryRecyclerView.adapter = categoryAdapter

        // ProductList RecyclerView
        productRecyclerView = view.findViewById(R.id.productRecyclerView)
        productRecyclerView.layoutManager = GridLayoutManager(context, 2) // 2 columns
        productAdapter = ProductAdapter(emptyList())
        productRecyclerView.adapter = productAdapter

        // The indicator stops in fetchCategories when the request fails or returns no categories;
        // otherwise it stops in the finally block of fetchProductStyles.
        refreshLayout.setOnRefreshListener {
            fetchCategories()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set the adapters and refreshLayout that the request's result
        // writes to.
        fetchCategories() // Fetch categories
    }

    private fun fetchCategories() {
        val apiService = RetrofitClient.getApiService(requireContext())

        // 动态获取当前语言环境
        val apiLang = getApiLang(requireContext())

        lifecycleScope.launch {
            try {
                // 传入动态语言参数
                val response = apiService.getProductCategories("1", apiLang)
                if (response.isSuccessful) {
                    // A null body or null data is treated as no categories.
                    categories = response.body()?.data ?: emptyList()
                    categoryAdapter.updateData(categories.map {
                        // A category with an empty name is labelled with its productId instead.
                        if (it.productName.isNotEmpty()) it.productName else it.productId
                    })
                    if (categories.isNotEmpty()) {
                        // Set to first category if available
                        selectedCategoryIndex = 0
                        fetchProductStyles(categories[selectedCategoryIndex].productId)
                    } else {
                        refreshLayout.finishRefresh()
                        productAdapter.updateData(emptyList())
                    }
                } else {
                    refreshLayout.finishRefresh()
                }
            } catch (e: Exception) {
                refreshLayout.finishRefresh()
            }
        }
    }

    fun fetchProductStyles(productId: String) {
        val apiService = RetrofitClient.getApiService(requireContext())
        // 动态获取当前语言环境
        val apiLang = getApiLang(requireContext())

        // Fetch ProductStyles based on productId
        stylesJob?.cancel()
        stylesJob = lifecycleScope.launch {
            try {
                // 传入动态语言参数
                val response = apiService.getProductStyles(productId, apiLang)
                // A non-success response keeps whatever products were already shown.
                if (response.isSuccessful) {
                    productStyles = response.body()?.data ?: emptyList()
                    updateProductRecyclerView()
                }
            } catch (e: Exception) {
                // A network error empties the grid, so no other category's products stay shown;
                // a fetch cancelled by a newer one leaves it alone. The refresh indicator is
                // still cleared below.
                if (e !is CancellationException) {
                    productStyles = emptyList()
                    updateProductRecyclerView()
                    Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
            } finally {
                // The finally block also runs on cancellation; the isRefreshing check means a
                // fetch started by a tap does nothing to the indicator.
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                }
            }
        }
    }

    /**
     * Hands the current productStyles to the grid adapter.
     */
    fun updateProductRecyclerView() {
        productAdapter.updateData(productStyles)
    }
}
