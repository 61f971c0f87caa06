package com.pelriren.baselibrary.widget

import android.content.Context
import android.util.AttributeSet

/*登录页用的手机号 + 验证码输入，同 VerifyCodeView*/
class VerifyCodeView2(context: Context, attrs: AttributeSet?) : VerifyCodeView(context, attrs)
