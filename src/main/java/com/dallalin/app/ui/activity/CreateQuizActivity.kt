/*
 * Edits the questions of one quiz step, one question at a time, against a remote API. On every
 * resume the activity wires up its views, reads the step from the launch bundle and loads that
 * step's questions. The field index chooses which loaded question fills the text box and the
 * options list. Options are edited through QuizOptionsAdapter's temp items, which compareData
 * checks against the loaded copy, so Next, Previous, Add, Go To and Back only move on once the
 * shown question is saved. Create, update and delete each reload the list on success, and a 401
 * refreshes the token and resends the request.
 */
package com.dallalin.app.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.CreateQuestionModel
import com.dallalin.app.network.model.DeleteQuestionModel
import com.dallalin.app.network.model.TempChoiceBean
import com.dallalin.app.network.responseModel.CreateQuestionResponseModel
import com.dallalin.app.network.responseModel.ItemsResponseModel
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel.QuestionBean.QuestionListBean
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel.QuestionBean.QuestionListBean.ChoicesBean
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.adapter.QuizOptionsAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Navigator

import java.io.IOException

import kotlinx.android.synthetic.main.activity_create_quiz.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Also receives option-deletion callbacks from the options adapter through AnswerActions.
 */
class CreateQuizActivity : BaseActivity(), QuizOptionsAdapter.AnswerActions {

    /**
     * Steps taken from the launch bundle. The one at selectedPos supplies the title, and its
     * content field supplies the path used by every question request. It is read with !!, so every
     * API call needs getBundleData to have filled it first.
     */
    var stepItemList : ArrayList<ItemsResponseModel>? = null
    var selectedPos  = 0
    var dallalinID = ""

    /**
     * Zero-based position of the shown question in questionList. It survives onResume, so a
     * resumed screen reloads and shows the same position. Setting it to questionList.size before a
     * reload makes the reload append a blank question.
     */
    var index: Int = 0
    /**
     * Options of the shown question as loaded. tempChoicesList holds separate editable copies of
     * them, built by setTempChoices.
     */
    var choicesList = ArrayList<ChoicesBean>()
    var tempChoicesList = ArrayList<TempChoiceBean>()

    private var linearLayoutManager = LinearLayoutManager(context)
    lateinit var quizOptionsAdapter: QuizOptionsAdapter
    private val allEds: MutableList<EditText> = ArrayList()
    /**
     * Working list used for navigation; a blank, unsaved question with an empty id may be appended
     * to it locally. tempQuestionList holds the loaded values that compareData checks the screen
     * against.
     */
    lateinit var questionList: ArrayList<QuestionListBean>
    lateinit var tempQuestionList: ArrayList<QuestionListBean>

    /**
     * Backing list of the Go To spinner: a header entry followed by every loaded question's text.
     */
    var goQuestionList = ArrayList<String>()
    lateinit var spinnerArrayAdapter: ArrayAdapter<String>

    var isDeleteQue = false
    /**
     * Kept in fields so the confirm listeners below can dismiss the dialog they were shown from.
     */
    lateinit var backDialog: Dialog
    lateinit var deleteDialog: Dialog



    /**
     * Only sets up the window and the layout. All wiring and loading happens in init from
     * onResume, so it reruns each time the screen comes back to the front.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_create_quiz)

    }

    override fun onResume() {
        super.onResume()
        init()

    }

    /**
     * Registers every click handler, then reads the bundle and loads the questions. The order of
     * the last two steps matters: getBundleData must set stepItemList before callGetQuestionsAPI
     * reads it. The handlers use questionList and quizOptionsAdapter, which are first assigned
     * when a load succeeds.
     */
    private fun init() {

        rvAnswers.layoutManager = linearLayoutManager

        spinnerArrayAdapter =
            ArrayAdapter(this, R.layout.row_spinner, goQuestionList)
        sp_goto_que.adapter = spinnerArrayAdapter

        val onItemSelectedListener: AdapterView.OnItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                arg3: Long
            ) {
                // Spinner position 0 is the "Go to Question" header added in callGetQuestionsAPI,
                // so a real question at position p maps to index p - 1. As with Next and
                // Previous, the shown question must be saved first.
                if (position != 0){
                    // A move needs both a server id and no unsaved edits. On refusal the spinner
                    // is set back to 0, so the header shows again, and that selection is ignored
                    // by the position check above. The same check also ignores the position-0
                    // selection Android reports when the adapter is first attached.
                    if (questionList[index].id.isNotEmpty() && compareData()) {
                        index=position-1
                        callGetQuestionsAPI()
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.err_save_question))
                        sp_goto_que.setSelection(0)
                    }
                }

            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
        sp_goto_que.onItemSelectedListener = onItemSelectedListener


        // Leaving without confirmation happens only when the shown question has a server id and
        // compareData finds no edits. An unsaved blank question or edited fields ask first, and
        // confirming through backClickListener finishes without saving.
        img_back.setOnClickListener {

            if (questionList[index].id.isNotEmpty()){
                if (compareData()) {
                    finish()
                }else  {
                    backDialog= AlertUtils.showLogoutFromAPI(context,
                        getString(R.string.err_back),
                        context.resources.getString(R.string.proceed),backClickListener
                    )}
            }else{
                backDialog=AlertUtils.showLogoutFromAPI(context,
                    getString(R.string.err_back),
                    context.resources.getString(R.string.proceed),backClickListener
                )
            }
        }

        // Passes the same three keys that getBundleData reads, so the next screen gets the same
        // step list, position and ID.
        iv_settings_button.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelableArrayList("stepItemList", stepItemList)
            bundle.putInt("selectedPos",selectedPos)
            bundle.putString("dallalinID",dallalinID)

            Navigator.startNewActivity(
                context, ChangeOrderActivity(), bundle, false, false
            )

        }
        // Caps a question at ten options. Under nine, one blank option is added. At exactly nine
        // the tenth is added and the button is greyed out and disabled. Example: with 9 options a
        // tap adds the 10th and disables Add More; deleteOption re-enables it once the count drops
        // below ten. The adapter is rebuilt so the list shows the new blank row.
        tvAddMore.setOnClickListener {
            tempChoicesList = quizOptionsAdapter.tempItem
            if (tempChoicesList.size < 9) {
                val addChoice = TempChoiceBean()
                addChoice.option = ""
                addChoice.isIsCorrect = false
                tempChoicesList.add(addChoice)
                quizOptionsAdapter=QuizOptionsAdapter(this, choicesList,tempChoicesList, this)
                rvAnswers.adapter=quizOptionsAdapter

            }else if(tempChoicesList.size==9){
                val addChoice = TempChoiceBean()
                addChoice.option = ""
                addChoice.isIsCorrect = false
                tempChoicesList.add(addChoice)
                quizOptionsAdapter=QuizOptionsAdapter(this, choicesList,tempChoicesList, this)
                rvAnswers.adapter=quizOptionsAdapter
                tvAddMore.isEnabled = false
                tvAddMore.alpha = .5f
            }
        }
        // Each init starts with Add More enabled, before the loaded option count is known.
        tvAddMore.isEnabled = true
        tvAddMore.alpha = 1f

        // Only an empty first question is refused outright. Anything else asks for confirmation,
        // and deleteClickListener then decides between a server delete and dropping a local blank.
        img_delete.setOnClickListener {

            if (edt_question.text.trim().isEmpty() && index==0){
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_delete_question))
            }else{
                deleteDialog=AlertUtils.showLogoutFromAPI(context,
                    "Are you sure you want to delete?",
                    context.resources.getString(R.string.delete),deleteClickListener
                )
            }

        }

        // Adds a question by pointing index one past the end and reloading. The reload sees
        // questionList.size <= index and appends a blank question with three empty options.
        // Example: with 4 saved questions, index becomes 4 and the screen shows "Question 5". A
        // question that is unsaved or edited blocks this.
        txt_add_a_question.setOnClickListener {
            Log.d("index: ", index.toString() + " " + questionList.size)
            if (questionList[index].id.isNotEmpty()) {
                if (compareData()) {
                  tvAddMore.isEnabled = true

                    tvAddMore.alpha=1f
                    index = questionList.size
                    callGetQuestionsAPI()
                } else {
                    AlertUtils.showSimpleAlert(
                        context,
                        "",
                        getString(R.string.err_save_question)
                    )
                }
            }else{
                AlertUtils.showSimpleAlert(
                    context,
                    "",
                    getString(R.string.err_save_question)
                )
            }
        }
        // Checks run in order: question text, then the options (none at all, or any blank after
        // trimming), then at least one marked correct. isOptionProper is true when the options
        // fail. A question with an id is updated; one without an id is created.
        txt_save_question.setOnClickListener {
            tempChoicesList = quizOptionsAdapter.tempItem
            val isOptionProper = tempChoicesList.isEmpty() || tempChoicesList.any { it.option.trim().isEmpty() }

            val isCorrectEmpty = tempChoicesList.none { it.isIsCorrect }

            if (edt_question.text.trim().isEmpty()) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_add_question))
            } else if (isOptionProper) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_add_option))
            } else if (isCorrectEmpty) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_add_ans))
            } else {
                if (questionList[index].id.isNotEmpty()){
                    callUpdateQuestionAPI()
                }else{

                    callCreateQuestionAPI()
                }
            }
        }

        // Moves forward without a network call, filling the screen from the next entry of
        // questionList and building fresh temp copies of its options. Previous is always enabled
        // after moving forward. Next is disabled when the new index is the last one. Example: with
        // 3 questions, going from index 1 to 2 disables Next.
        btnNext.setOnClickListener {
            if (questionList[index].id.isNotEmpty()){
                if (compareData()) {
                    index++
                    edt_question.setText(questionList[index].question)
                    // The title is 1-based, so index 0 reads as question 1.
                    tvQueTitle.text = getString(R.string.question) + " " + (index + 1)
                    choicesList = questionList[index].choices
                    tempChoicesList = setTempChoices()


                    quizOptionsAdapter =
                        QuizOptionsAdapter(this, choicesList,tempChoicesList,this)
                    rvAnswers.adapter = quizOptionsAdapter

                    btnPrevious.alpha = 1f
                    btnPrevious.isEnabled = true
                    if (index == questionList.size - 1) {
                        btnNext.alpha = .5f
                        btnNext.isEnabled = false
                    } else {
                        btnNext.alpha = 1f
                        btnNext.isEnabled = true

                    }
                }else{
                    AlertUtils.showSimpleAlert(
                        context,
                        "",
                        getString(R.string.err_save_question)
                    )
                }
            }else{
                AlertUtils.showSimpleAlert(
                    context,
                    "",
                    getString(R.string.err_save_question)
                )
            }
        }

        // Mirror of Next. It steps back using in-memory data, always re-enables Next, and disables
        // Previous on reaching index 0.
        btnPrevious.setOnClickListener {
            if (questionList[index].id.isNotEmpty()) {
                if (compareData()) {
                    index--
                    edt_question.setText(questionList[index].question)
                    tvQueTitle.text = getString(R.string.question) + " " + (index + 1)
                    choicesList = questionList[index].choices
                    tempChoicesList = setTempChoices()

                    quizOptionsAdapter =
                        QuizOptionsAdapter(this, choicesList,tempChoicesList,this)
                    rvAnswers.adapter = quizOptionsAdapter


                    btnNext.alpha = 1f
                    btnNext.isEnabled = true
                    if (index == 0) {
                        btnPrevious.alpha = .5f
                        btnPrevious.isEnabled = false
                    } else {
                        btnPrevious.alpha = 1f
                        btnPrevious.isEnabled = true
                    }
                }else{
                    AlertUtils.showSimpleAlert(
                        context,
                        "",
                        getString(R.string.err_save_question)
                    )
                }
            }else{
                AlertUtils.showSimpleAlert(
                    context,
                    "",
                    getString(R.string.err_save_question)
                )
            }
        }


        getBundleData()
        callGetQuestionsAPI()

    }

    /**
     * Refills tempChoicesList in place with new TempChoiceBean objects, each copying one loaded
     * option's text and correct flag. Edits made through these copies therefore leave the
     * ChoicesBean objects in choicesList unchanged. It returns the same list it cleared.
     */
    fun setTempChoices(): ArrayList<TempChoiceBean> {
        tempChoicesList.clear()
        for(item in choicesList){
            val option = TempChoiceBean()
            option.option = item.option
            option.isIsCorrect = item.isIsCorrect
            tempChoicesList.add(option)
        }
        return tempChoicesList
    }



    // True when the shown question and options still match the loaded (saved) ones
    private fun compareData(): Boolean {
        // Checks against tempQuestionList at index, in this order: the question text, exactly and
        // untrimmed; the answer against the last option marked correct, or an empty string if none
        // is; the option count; then each option's text and flag by position. The count check
        // comes first, so the per-position loop never reads past the adapter's list. Example:
        // swapping the texts of two options fails the per-position check.
        return tempQuestionList[index].question == edt_question.text.toString() &&
                tempQuestionList[index].answer == (quizOptionsAdapter.tempItem.lastOrNull { it.isIsCorrect })?.option.orEmpty() &&
                tempQuestionList[index].choices.size == quizOptionsAdapter.tempItem.size &&
                tempQuestionList[index].choices.indices.all { i ->
                    tempQuestionList[index].choices[i].option == quizOptionsAdapter.tempItem[i].option &&
                            tempQuestionList[index].choices[i].isIsCorrect == quizOptionsAdapter.tempItem[i].isIsCorrect
                }
    }

    /**
     * A question with a server id is deleted remotely. An unsaved blank exists only locally, so
     * the code steps index back one (not below 0) and reloads, and the reload drops the blank.
     * Example: with 4 saved questions and a blank at index 4, index becomes 3 and question 4 is
     * shown.
     */
    private val deleteClickListener = View.OnClickListener {
        deleteDialog.dismiss()
        isDeleteQue = true
        if (questionList[index].id.isNotEmpty()){
            callDeleteQuestionsAPI()
        }else {
            if (index > 0) {
                index--
            }
            callGetQuestionsAPI()
        }
    }
    private val backClickListener = View.OnClickListener {
        backDialog.dismiss()
        finish()
    }

    /**
     * Reads the step list from the "bundle_data" extra only when that extra holds a "stepItemList"
     * key; otherwise the fields keep their defaults. selectedPos must be a valid index into that
     * list, because the title is taken from that entry's name.
     */
    fun getBundleData(){
        if (intent!=null){

            val bundle = intent.getBundleExtra("bundle_data")

            if (bundle != null && bundle.containsKey("stepItemList")){

                stepItemList = bundle.getParcelableArrayList<ItemsResponseModel>("stepItemList")
                selectedPos = bundle.getInt("selectedPos")
                // dallalinID must be present whenever stepItemList is; otherwise the !! throws.
                dallalinID=bundle.getString("dallalinID")!!
                tvTitle.text=stepItemList!![selectedPos].name
                Log.d("stepItemList : ",stepItemList!![selectedPos].id)
            }

        }
    }

    /**
     * Sends a new question for the selected step, built from the text box and the adapter's temp
     * items. Each option marked correct overwrites the answer, so when several are marked the last
     * one wins, the same rule compareData uses.
     */
    private fun callCreateQuestionAPI(){
        val choicesList = ArrayList<CreateQuestionModel.QuestionInfoBean.ChoicesBean>()
        val createQuestionModel = CreateQuestionModel()
        createQuestionModel.setQuestionId(stepItemList!![selectedPos].content)
        val questionInfoBean = CreateQuestionModel.QuestionInfoBean()
        questionInfoBean.setQuestion(edt_question.text.toString())
        val tempItem = quizOptionsAdapter.tempItem
        for(item in tempItem){
            val choiceBean: CreateQuestionModel.QuestionInfoBean.ChoicesBean = CreateQuestionModel.QuestionInfoBean.ChoicesBean()
            choiceBean.setOption(item.option)
            choiceBean.isIsCorrect=item.isIsCorrect
            if (item.isIsCorrect) {
                questionInfoBean.setAnswer(item.option)
            }
            choicesList.add(choiceBean)

        }
        questionInfoBean.setChoices(choicesList)

        createQuestionModel.setQuestionInfo(questionInfoBean)

        // Shown here and dismissed on every outcome below, including each error branch.
        progressUtils.showProgressDialog()

        ApiClient1.getClient().create_question(getAuthTokenFirebase(context),createQuestionModel).enqueue(object : retrofit2.Callback<CreateQuestionResponseModel?> {
            override fun onResponse(
                call: retrofit2.Call<CreateQuestionResponseModel?>,
                response: retrofit2.Response<CreateQuestionResponseModel?>
            ) {
                progressUtils.dismissProgressDialog()

                // The other request methods share this handling. A 200 reloads the questions and a
                // 401 refreshes the token. A 500 shows a generic error. Other codes show the
                // "message" field of the JSON error body, falling back to the generic text when
                // there is no body or it cannot be read or parsed.
                if (response.code() != 500) {
                    if (response.code() == 200) {

                        progressUtils.dismissProgressDialog()

                        // index is left unchanged, so the reload shows the same position.
                        callGetQuestionsAPI()



                    } else if (response.code() == 401) {

                        // After a 401, the token is refreshed and this create is sent again.
                        refreshToken { callCreateQuestionAPI() }

                    } else {

                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject["message"].toString()

                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )

                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    }
                } else {

                    progressUtils.dismissProgressDialog()

                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

                }

            }

            override fun onFailure(call: retrofit2.Call<CreateQuestionResponseModel?>, t: Throwable) {

                progressUtils.dismissProgressDialog()

                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

            }

        })
    }

    /**
     * Builds the same body as create, plus the question's own index, and sends it together with
     * the step's content and the shown question's id. Unlike create, it sets no question ID in the
     * body.
     */
    private fun callUpdateQuestionAPI(){
        val choicesList = ArrayList<CreateQuestionModel.QuestionInfoBean.ChoicesBean>()
        val createQuestionModel = CreateQuestionModel()
        val questionInfoBean = CreateQuestionModel.QuestionInfoBean()
        questionInfoBean.setQuestion(edt_question.text.toString())
        questionInfoBean.setIndex(questionList.get(index).index)
        val tempItem = quizOptionsAdapter.tempItem
        for(item in tempItem){
            val choiceBean: CreateQuestionModel.QuestionInfoBean.ChoicesBean = CreateQuestionModel.QuestionInfoBean.ChoicesBean()
            choiceBean.setOption(item.option)
            choiceBean.isIsCorrect=item.isIsCorrect
            if (item.isIsCorrect) {
                questionInfoBean.setAnswer(item.option)
            }
            choicesList.add(choiceBean)

        }
        questionInfoBean.setChoices(choicesList)
        createQuestionModel.setQuestionInfo(questionInfoBean)


        progressUtils.showProgressDialog()
        ApiClient1.getClient().update_question_info(getAuthTokenFirebase(context),stepItemList!![selectedPos].content,questionList.get(index).id,createQuestionModel).enqueue(object : retrofit2.Callback<CreateQuestionResponseModel?> {
            override fun onResponse(
                call: retrofit2.Call<CreateQuestionResponseModel?>,
                response: retrofit2.Response<CreateQuestionResponseModel?>
            ) {
                progressUtils.dismissProgressDialog()

                if (response.code() != 500) {
                    if (response.code() == 200) {

                        progressUtils.dismissProgressDialog()
                        callGetQuestionsAPI()
                    } else if (response.code() == 401) {

                        refreshToken { callUpdateQuestionAPI() }
                    } else {

                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject["message"].toString()

                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )

                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    }
                } else {

                    progressUtils.dismissProgressDialog()

                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

                }

            }


            override fun onFailure(call: retrofit2.Call<CreateQuestionResponseModel?>, t: Throwable) {

                progressUtils.dismissProgressDialog()

                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

            }

        })
    }

    /**
     * Fetches every question for the step and refills questionList, tempQuestionList and the
     * spinner. It then shows the question at index or appends a blank one, sets Next and Previous,
     * and rebuilds the options adapter. Callers set index before calling it.
     */
    private fun callGetQuestionsAPI(){
        progressUtils.showProgressDialog()
        // The questions path and the step's content are appended to this base to form the full
        // request URL.
        val baseUrl="https://functions.example/api/"
        ApiClient1.getClient().get_quiz_questions(getAuthTokenFirebase(context),baseUrl+"questions/"+stepItemList!![selectedPos].content).enqueue(object : retrofit2.Callback<QuizQuestionsResponseModel?> {
            override fun onResponse(
                call: retrofit2.Call<QuizQuestionsResponseModel?>,
                response: retrofit2.Response<QuizQuestionsResponseModel?>
            ) {
                progressUtils.dismissProgressDialog()

                if (response.code() != 500) {
                    if (response.code() == 200) {

                        progressUtils.dismissProgressDialog()

                        // Both lists are filled from the response's question list; afterwards
                        // questionList may gain a local blank entry.
                        tempQuestionList = response.body()!!.question.questionList
                        questionList = response.body()!!.question.questionList
                        // The header goes first, so spinner position p maps to questionList[p -
                        // 1].
                        goQuestionList.clear()
                        goQuestionList.add("Go to Question")
                        for (item in questionList){
                            goQuestionList.add(item.question)
                        }
                        spinnerArrayAdapter.notifyDataSetChanged()
                        // There are three outcomes. An index inside the list shows that question.
                        // An index at or past the end, after Add a Question or a local-only
                        // delete, shows an empty form with three blank options and appends it as
                        // an unsaved question whose 1-based index is index + 1. An empty list does
                        // the same, using whatever index currently holds.
                        if (questionList.isNotEmpty()) {
                            if (questionList.size > index) {
                                tvQueTitle.text =
                                    getString(R.string.question) + " " + (index + 1)
                                edt_question.setText(questionList[index].question)
                                choicesList = questionList[index].choices
                            } else if (questionList.size <= index) {
                                tvQueTitle.text =
                                    getString(R.string.question) + " " + (index + 1)
                                edt_question.setText("")
                                choicesList.clear()
                                for (i in 0..2) {
                                    val chBean = QuestionListBean.ChoicesBean()
                                    chBean.option = ""
                                    chBean.isIsCorrect=false
                                    choicesList.add(chBean)
                                }
                                val listBean = QuestionListBean()
                                listBean.index = index + 1
                                listBean.question = ""
                                listBean.id = ""
                                listBean.answer = ""
                                listBean.choices = choicesList
                                questionList.add(listBean)
                            }
                        } else {
                            tvQueTitle.text =
                                getString(R.string.question) + " " + (index + 1)
                            edt_question.setText("")
                            choicesList.clear()
                            for (i in 0..2) {
                                val chBean = QuestionListBean.ChoicesBean()
                                chBean.option = ""
                                chBean.isIsCorrect=false
                                choicesList.add(chBean)
                            }
                            val listBean = QuestionListBean()
                            listBean.index = index + 1
                            listBean.question = ""
                            listBean.id = ""
                            listBean.answer = ""
                            listBean.choices = choicesList
                            questionList.add(listBean)
                        }

                        // Button states follow the list size. One question disables both buttons.
                        // Two questions enable only the button that points at the other one.
                        // Otherwise the last index disables Next, index 0 disables Previous, and
                        // any middle index enables both. Example: size 5 and index 4 gives Next
                        // off and Previous on.
                        if (questionList.size == 1) {
                            btnNext.alpha = .5f
                            btnNext.isEnabled = false
                            btnPrevious.alpha = .5f
                            btnPrevious.isEnabled = false
                        } else if (questionList.size == 2) {
                            if (index == 0) {
                                btnNext.alpha = 1f
                                btnNext.isEnabled = true
                                btnPrevious.alpha = .5f
                                btnPrevious.isEnabled = false
                            } else {
                                btnNext.alpha = .5f
                                btnNext.isEnabled = false
                                btnPrevious.alpha = 1f
                                btnPrevious.isEnabled = true
                            }
                        }else if (index == questionList.size-1) {
                            btnNext.alpha = .5f
                            btnNext.isEnabled = false
                            btnPrevious.alpha = 1f
                            btnPrevious.isEnabled = true
                        }else if (index == 0) {
                            btnNext.alpha = 1f
                            btnNext.isEnabled = true
                            btnPrevious.alpha = .5f
                            btnPrevious.isEnabled = false
                        } else {
                            btnNext.alpha = 1f
                            btnNext.isEnabled = true
                            btnPrevious.alpha = 1f
                            btnPrevious.isEnabled = true
                        }

                        // The adapter is rebuilt after every load with fresh temp copies, so any
                        // edits on screen are replaced by the loaded data.
                        tempChoicesList = setTempChoices()

                        quizOptionsAdapter =
                            QuizOptionsAdapter(this@CreateQuizActivity, choicesList,tempChoicesList,this@CreateQuizActivity)
                        rvAnswers.adapter = quizOptionsAdapter

                    } else if (response.code() == 401) {

                        // Uses the default retry, which repeats this load.
                        refreshToken()

                    } else {

                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject["message"].toString()

                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )

                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    }
                } else {

                    progressUtils.dismissProgressDialog()

                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

                }
            }

            override fun onFailure(call: retrofit2.Call<QuizQuestionsResponseModel?>, t: Throwable) {

                progressUtils.dismissProgressDialog()

                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

            }

        })
    }

    /**
     * Deletes only the shown question, passed as a one-item id list under the step's content. On
     * 200, index steps back one unless it is already 0, and the list reloads. Example: deleting
     * question 3 (index 2) leaves question 2 on screen, while deleting question 1 shows the new
     * first question.
     */
    private fun callDeleteQuestionsAPI(){

        progressUtils.showProgressDialog()


        val questionItem = ArrayList<String>()
        questionItem.add(questionList[index].id)
        val body= DeleteQuestionModel()
        body.setQuestionListIds(questionItem)

        ApiClient1.getClient().delete_quiz_question(getAuthTokenFirebase(context),stepItemList!![selectedPos].content,body).enqueue(object : retrofit2.Callback<QuizQuestionsResponseModel?> {
            override fun onResponse(
                call: retrofit2.Call<QuizQuestionsResponseModel?>,
                response: retrofit2.Response<QuizQuestionsResponseModel?>
            ) {
                progressUtils.dismissProgressDialog()

                if (response.code() != 500) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()

                        if (index > 0) {
                            index--
                        }

                        callGetQuestionsAPI()

                    } else if (response.code() == 401) {

                        refreshToken { callDeleteQuestionsAPI() }

                    } else {

                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject["message"].toString()

                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )

                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    }
                } else {

                    progressUtils.dismissProgressDialog()

                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

                }
            }

            override fun onFailure(call: retrofit2.Call<QuizQuestionsResponseModel?>, t: Throwable) {

                progressUtils.dismissProgressDialog()

                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

            }
        })
    }


    // The request that got the 401 is given as retry; without one the questions are reloaded.
    fun refreshToken(retry: () -> Unit = { callGetQuestionsAPI() }){
        // Reads the stored refresh token, empty if none was saved, and sends it to the reset
        // endpoint.
        val request = HashMap<String, String>()
        val refresh_token=Pref.getValue(context,"refresh_token","")
        request["refresh_token"] = refresh_token


        progressUtils.showProgressDialog()

        ApiClient1.getClient().reset_token(request).enqueue(object : retrofit2.Callback<ResetTokenAPIResponse?> {
            override fun onResponse(
                call: retrofit2.Call<ResetTokenAPIResponse?>,
                response: retrofit2.Response<ResetTokenAPIResponse?>
            ) {
                progressUtils.dismissProgressDialog()

                if (response.code() != 500) {
                    if (response.code() == 200) {
                        val resetTokenAPIResponse = response.body()!!.googleLogin
                          // Both tokens are stored before retry runs. A failed refresh neither
                          // stores tokens nor retries.
                          Pref.setValue(context,"auth_token",resetTokenAPIResponse.jwtToken)
                          Pref.setValue(context,"refresh_token",resetTokenAPIResponse.refreshToken)

                        // After a successful refresh, the call that failed with 401 is sent again.
                        retry()

                    } else {

                        // On a non-200 answer, a non-null body supplies its message. Otherwise a
                        // 400 reads the message from the JSON error body, and any other code shows
                        // the generic error. None of these paths retries.
                        progressUtils.dismissProgressDialog()
                        if (response.body() != null) {

                            AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                        } else if (response.code() == 400) {

                            if (response.errorBody() != null) {
                                try {
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObject["message"].toString()

                                    AlertUtils.showSimpleAlert(context, "", message)
                                } catch (e: IOException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )

                                    e.printStackTrace()
                                } catch (e: JSONException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                }
                            } else {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        } else {

                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                } else {

                    progressUtils.dismissProgressDialog()

                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

                }

            }

            override fun onFailure(call: retrofit2.Call<ResetTokenAPIResponse?>, t: Throwable) {

                progressUtils.dismissProgressDialog()

                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))

            }
        })
    }

    /**
     * Called by the adapter through AnswerActions with an option position. It reads the adapter's
     * current temp items instead of using that position, re-enables Add More when there are fewer
     * than ten options, and rebuilds the adapter so the list redraws.
     */
    override fun deleteOption(position: Int) {

        if (quizOptionsAdapter.tempItem.size<10){
            tvAddMore.isEnabled = true
            tvAddMore.alpha = 1f
        }
          tempChoicesList = quizOptionsAdapter.tempItem
        quizOptionsAdapter=QuizOptionsAdapter(this, choicesList,tempChoicesList, this)
        rvAnswers.adapter=quizOptionsAdapter

    }

}
