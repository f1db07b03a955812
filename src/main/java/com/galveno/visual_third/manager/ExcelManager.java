/*
 * Exports every joined transaction into an .xls file in the public Downloads folder, starting from
 * a template workbook bundled in the app's assets. export() does the work on a disk executor: it
 * copies the template, fills its first sheet with a header row taken from COLUMNS at row 0 and one
 * row per transaction from row 1, then writes the file. The result goes to a Callback on the main
 * thread, carrying the file or null. A single instance holds the application context, the
 * repository and one title cell format that is shared by all header and data cells.
 */
package com.galveno.visual_third.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelManager {
    private static final String DATE = "날짜";
    private static final String STATE = "상태";
    private static final String AMOUNT = "금액";
    private static final String KEYWORD = "내역";
    private static final String PAYMENT = "결제수단";
    private static final String CATEGORY = "카테고리";
    private static final String MEMO = "메모";

    /**
     * The position of a name here is its column index. addHeaders and addLines both walk this
     * array, so reordering it moves each header together with its values.
     */
    private static final String[] COLUMNS = new String[]{DATE, STATE, AMOUNT, KEYWORD, PAYMENT, CATEGORY, MEMO};
    /**
     * One name serves both as the asset template to read and as the output file created in
     * Downloads.
     */
    private static final String FILE_NAME = "hnm-visual.xls";

    /**
     * destroy() clears this, so the next getInstance call builds a fresh manager.
     */
    private static ExcelManager mInstance = null;

    /**
     * Built once in the constructor and reused for every header cell and data cell.
     */
    WritableCellFormat titleFormat;
    private Context mContext;


    private VisualRepository repository;
    private AppExecutors appExecutors;

    /**
     * The class lock keeps two first callers from each creating an instance. Only the application
     * context is kept, so no Activity is held by the singleton.
     */
    public static ExcelManager getInstance(Context ctx) {
        synchronized(ExcelManager.class) {
            if(mInstance == null) {
                mInstance = new ExcelManager(ctx.getApplicationContext());
            }
        }

        return mInstance;
    }

    public void destroy() {
        mInstance = null;
    }

    private ExcelManager(Context context) {
        mContext = context;

        repository = RepositoryHolder.getInstance(context).getVisualRepository();
        appExecutors = new AppExecutors();

        try {
            titleFormat = createTitleFormat();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the Downloads directory if it is absent and an empty file if none exists. An
     * existing file is returned as it is.
     */
    private File createFile() throws IOException {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if(!path.exists()) {
            path.mkdirs();
        }

        File deviceFile = new File(path, FILE_NAME);
        if(!deviceFile.exists()) {
            deviceFile.createNewFile();
        }

        return deviceFile;
    }

    /**
     * Arial 10 point, no wrapping, vertically centred, with a thin white border on every side.
     */
    private WritableCellFormat createTitleFormat() throws Exception {
        //it defines fonts
        WritableFont arial10pt = new WritableFont(WritableFont.ARIAL, 10);

        WritableCellFormat textFormat = new WritableCellFormat(arial10pt);
        textFormat.setWrap(false);
        textFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        textFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.WHITE);

        return textFormat;
    }

    private WritableCellFormat createNumberFormat() throws Exception {
        //it defines fonts
        WritableFont arial10pt = new WritableFont(WritableFont.ARIAL, 10);

        // The pattern groups thousands, so 1234567 displays as 1,234,567.
        NumberFormat userformat = new NumberFormat("###,###");
        WritableCellFormat numberFormat = new WritableCellFormat(arial10pt, userformat);
        numberFormat.setWrap(false);
        numberFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        numberFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.WHITE);
        return numberFormat;
    }

    private WritableCellFormat createDateTimeFormat() throws Exception {
        //it defines fonts
        WritableFont arial10pt = new WritableFont(WritableFont.ARIAL, 10);

        DateFormat userdatafmt = new DateFormat("yyyy-MM-DD hh:mm:ss");
        WritableCellFormat dataformat = new WritableCellFormat(arial10pt, userdatafmt);
        dataformat.setWrap(false);
        dataformat.setVerticalAlignment(VerticalAlignment.CENTRE);
        dataformat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.WHITE);
        return dataformat;
    }

    /**
     * The whole job runs on the disk executor so the caller's thread is not blocked while files
     * are read and written.
     */
    public void export(Callback completion) {

        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                AssetManager am = mContext.getAssets();
                File deviceFile = null;
                try {
                    // The template's sheet 0 is the sheet that receives the header row and the
                    // transactions.
                    InputStream inStream = am.open(FILE_NAME);
                    Workbook tempWorkbook = Workbook.getWorkbook(inStream);

                    deviceFile = createFile();

                    // Copies the template's contents into a writable workbook bound to deviceFile.
                    // Nothing reaches disk until write() is called.
                    WritableWorkbook writableWorkbook = Workbook.createWorkbook(deviceFile, tempWorkbook);
                    WritableSheet excelSheet = writableWorkbook.getSheet(0);

                    addHeaders(excelSheet);

                    // Loaded synchronously on this background thread.
                    ArrayList<JoinedTransaction> transactions = repository.loadJoinedTransactions();

                    // Row 0 holds the headers, so the data starts at 1. For example, the third
                    // transaction lands in row 3.
                    int row = 1;
                    for (JoinedTransaction transaction : transactions) {
                        addLines(excelSheet, transaction, row);
                        row++;
                    }

                    // write() must come before close(), or the sheet contents are not saved to the
                    // file.
                    writableWorkbook.write();
                    writableWorkbook.close();
                    tempWorkbook.close();
                    inStream.close();

                } catch (Exception e) {
                    // The finally block still runs after this return, so the callback fires on
                    // success and on failure alike; a failure hands on no file.
                    deviceFile = null;
                    return;
                } finally {

                    // The file is null on any failure; otherwise it is the written file on disk.
                    final File finalDeviceFile = deviceFile;
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            completion.onCompleted(finalDeviceFile);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null or empty string gets a Blank cell that carries the same format instead of a Label, so
     * an empty cell keeps its styling. Each cell also reapplies the autosizing column view to its
     * column.
     */
    private void addLabel(WritableSheet sheet, int column, int row, String s,
                          WritableCellFormat titleFormat, CellView cv) {
        Label label;
        try {
            cv.setFormat(titleFormat);
            if (s == null || TextUtils.isEmpty(s)) {

                Blank blank = new Blank(column, row, titleFormat);
                sheet.addCell(blank);
                sheet.setColumnView(column, cv);

            } else {

                label = new Label(column, row, s, titleFormat);
                sheet.addCell(label);
                sheet.setColumnView(column, cv);

            }

        } catch (Exception e) {
        }
    }

    /**
     * Writes a numeric cell rather than text, so the value stays a number in the sheet.
     */
    private void addNumber(WritableSheet sheet, int column, int row, int spentMoney, CellView cv, WritableCellFormat numberFormat) {
        jxl.write.Number number;
        try {
            cv.setFormat(numberFormat);

            number = new jxl.write.Number(column, row, spentMoney, numberFormat);
            sheet.addCell(number);
            sheet.setColumnView(column, cv);

        } catch (Exception e) {
        }
    }

    /**
     * A null calendar yields a Blank cell in the title format. Otherwise the calendar is turned
     * into a Date and written as a DateTime cell in dataformat.
     */
    private void addDate(WritableSheet sheet, int column, int row, Calendar spentDate, WritableCellFormat titleFormat, CellView cv, WritableCellFormat dataformat) {

        DateTime label;
        try {
            if (spentDate == null) {

                cv.setFormat(titleFormat);

                Blank blank = new Blank(column, row, titleFormat);
                sheet.addCell(blank);
                sheet.setColumnView(column, cv);

            } else {

                Date date = spentDate.getTime();
                cv.setFormat(dataformat);

                label = new DateTime(column, row, date, dataformat);
                sheet.addCell(label);
                sheet.setColumnView(column, cv);

            }

        } catch (Exception e) {
        }
    }

    /**
     * Writes COLUMNS[i] into column i of row 0, with one autosizing CellView shared across all
     * columns.
     */
    private void addHeaders(WritableSheet sheet) {
        int column = 0;
        int row = 0;
        final int size = COLUMNS.length;

        CellView cv = new CellView();
        cv.setAutosize(true);

        for (int i = 0; i < size; i++,column++) {
            addLabel(sheet, column, row,
                    COLUMNS[i],
                    titleFormat, cv);
        }
    }

    /**
     * The single try wraps the whole loop, so an exception in one column ends that row early.
     * Cells added before the exception stay in the sheet.
     */
    private void addLines(WritableSheet sheet, JoinedTransaction transaction, int row) {
        try {
            CellView cv = new CellView();
            cv.setAutosize(true);

            int column = 0;
            final int size = COLUMNS.length;
            for (int index = 0 ; index < size; index++,column++) {
                String key = COLUMNS[index];
                // A name in COLUMNS with no case here falls to default and leaves that column empty
                // in the row.
                switch (key) {

                    case DATE:

                        // Appending "" turns the value into a string, and a null becomes the text
                        // "null". That text is not empty, so addLabel writes it as a label rather
                        // than a blank.
                        addLabel(sheet, column, row, transaction.getTransaction().getSpentDate() + "", titleFormat,cv);
                        break;

                    case STATE:

                        String state = "";
                        // A negative amount is marked as a cancellation (취소), and zero or a
                        // positive amount as an approval (승인).
                        if (transaction.getTransaction().getSpentMoney() < 0) {
                            //취소
                            state = "취소";
                        } else {
                            //승인
                            state = "승인";
                        }

                        addLabel(sheet, column, row, state, titleFormat,cv);
                        break;

                    case AMOUNT:

                        // Casting to int drops any fractional part and keeps the sign, so -3000 is
                        // written as the text "-3000". The amount is stored as a label, not as a
                        // number cell.
                        int spentMoney = (int) transaction.getTransaction().getSpentMoney();
                        addLabel(sheet, column, row, spentMoney + "",titleFormat,cv);
                        break;

                    case KEYWORD:

                        addLabel(sheet, column, row, transaction.getTransaction().getKeyword() + "", titleFormat, cv);
                        break;

                    case PAYMENT:

                        // The payment column shows the card's name, and the category column shows
                        // the large category.
                        addLabel(sheet, column, row, transaction.getCard().getName() + "", titleFormat, cv);
                        break;

                    case CATEGORY:

                        addLabel(sheet, column, row, transaction.getCategory().getLarge() + "", titleFormat, cv);
                        break;

                    case MEMO:

                        addLabel(sheet, column, row, transaction.getTransaction().getMemo() + "", titleFormat, cv);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the written file, or null when the export failed. It is always called on the main
     * thread.
     */
    public interface Callback {
        void onCompleted(File file);
    }
}
