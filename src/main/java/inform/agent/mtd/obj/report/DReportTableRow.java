/*
 * Describes one report table row as a set of property objects that load from and save to a tagged
 * binary stream. loadTaggedContent reads tags one at a time and routes each one to its property,
 * and it hands unknown tags to the parent through loadTag. storeTaggedContent lets the parent
 * write first, then writes each property under a fixed tag. Six properties sit in a nested stream
 * under tag 166, which is built in a separate buffer and written only when that buffer is
 * non-empty. caption and autoFilter each have two load paths but one store path, and dataLevel is
 * never written but is derived on load.
 */
package inform.agent.mtd.obj.report;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyDatasource;
import inform.agent.mtd.obj.DPropertyDouble;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyInt;
import inform.agent.mtd.obj.DPropertyString;

import java.io.IOException;

/**
 * Объект, описывающий строку отчета
 *
 */
public class DReportTableRow extends DReportControl {
    
    
    /**
     * Создание строки с активными свойствами
     */
    public DReportTableRow() {
        // Equivalent to new DReportTableRow(0, 0), with id and options both zero.
        this(0, 0);
    }
    
    
    /**
     * Конструктор
     * @param id идентификатор
     * @param options параметры
     */
    public DReportTableRow(int id, int options) {
        // The constant 4 is passed unchanged to DReportControl together with the id and options.
        super(4, id, options);
    }
    
    
   /**
     * Загрузка настроечной информации
     *
     * @param in читатель потока
     */
    @Override
    public void loadTaggedContent(TaggedReader in) throws IOException {
        // Reads one tag per iteration until the reader reports no more. Each tag sets only the
        // properties its case names.
        while (in.next()) {
            switch (in.getCurrentTag()) {
                case 29: {
                    datasourceID.loadTaggedContent(in);
                    break;
                }

                // Both tag 135 and tag 16 fill caption, but storeTaggedContent writes it only
                // under 16, so a row read with 135 is saved back as 16.
                case 135:
                case 16: {
                    caption.loadTaggedContent(in);
                    break;
                }

                case 42: {
                    kind.loadTaggedContent(in);
                    break;
                }

                case 145: {
                    // A tag 145 with an empty payload is not passed to the property loader. It
                    // selects the first entry of REPORT_ROW_HIDDEN_KIND.
                    if (in.getCurrentTagSize() == 0) {
                        hideKind.setValue(REPORT_ROW_HIDDEN_KIND[0]);
                    } else {
                        hideKind.loadTaggedContent(in);
                    }
                    break;
                }

                case 9: {
                    height.loadTaggedContent(in);
                    break;
                }

                case 44: {
                    suppressBlank.loadTaggedContent(in);
                    break;
                }

                case 74: {
                    // Unlike tag 145, a zero-size tag 74 selects the second entry,
                    // REPORT_ROW_SUPPRESS_KIND[1], not the first.
                    if (in.getCurrentTagSize() == 0) {
                        suppressEmpty.setValue(REPORT_ROW_SUPPRESS_KIND[1]);
                    } else {
                        suppressEmpty.loadTaggedContent(in);
                    }
                    break;
                }

                case 43: {
                    // Field set, expression and filter are nested tagged streams, so they load
                    // through a sub-stream reader. The writer emits them only when they are
                    // non-empty, so a missing tag leaves them as constructed.
                    fieldSet.loadTaggedContent(in.getSubStreamReader());
                    break;
                }

                case 46: {
                    expression.loadTaggedContent(in.getSubStreamReader());
                    break;
                }

                case 19: {
                    topMargin.loadTaggedContent(in);
                    break;
                }

                case 31: {
                    bottomMargin.loadTaggedContent(in);
                    break;
                }

                case 92: {
                    // Only the lowest bit counts: a stored 1 or 3 gives true, and 0 or 2 gives
                    // false.
                    customizable.setValue((in.getInt() & 1) != 0);
                    break;
                }

                case 70: {
                    filter.loadTaggedContent(in.getSubStreamReader());
                    break;
                }

                case 161: {
                    // autoFilter can arrive here or as tag 11 inside the tag 166 stream. Whichever
                    // is read last wins, and storeTaggedContent writes only the nested form.
                    autoFilter.loadTaggedContent(in);
                    break;
                }

                case 80: {
                    dontCalculate.loadTaggedContent(in);
                    break;
                }

                case 102: {
                    dependedRowCount.loadTaggedContent(in);
                    break;
                }

                case 139: {
                    fixedHeight.loadTaggedContent(in);
                    break;
                }

                case 140: {
                    fixedHeightValue.loadTaggedContent(in);
                    break;
                }

                case 94: {
                    ratedHeight.loadTaggedContent(in);
                    break;
                }

                case 84: {
                    onBeforePrint.loadTaggedContent(in);
                    break;
                }

                case 106: {
                    onAfterGenerate.loadTaggedContent(in);
                    break;
                }

                case 166: {
                    // The payload of tag 166 itself is skipped, and the nested properties are read
                    // from the stream tagged 202 that follows it.
                    in.skip();
                    TaggedReader inExt = in.getStreamReader(202);
                    while (inExt.next()) {
                        // Tags in the nested stream other than the six listed are ignored and not
                        // passed to the parent.
                        switch (inExt.getCurrentTag()) {
                            case 11: {
                                autoFilter.loadTaggedContent(inExt);
                                break;
                            }

                            case 17: {
                                totalsDetail.loadTaggedContent(inExt);
                                break;
                            }

                            case 22: {
                                levelDatasourceID.loadTaggedContent(inExt);
                                // dataLevel has no tag of its own. It is switched on whenever a
                                // level datasource is read, and otherwise keeps its constructed
                                // value.
                                dataLevel.setValue(true);
                                break;
                            }

                            case 23: {
                                levelKeyField.loadTaggedContent(inExt);
                                break;
                            }

                            case 26: {
                                unbreakable.loadTaggedContent(inExt);
                                break;
                            }

                            case 30: {
                                unbreakableNextRow.loadTaggedContent(inExt);
                                break;
                            }
                        }
                    }
                    break;
                }

                default: {
                    // Tags this class does not handle go to DReportControl.loadTag, so the parent
                    // can claim its own properties.
                    super.loadTag(in);
                }

            }
        }
    }

    
   /**
     * Сохранение настроечной информации
     *
     * @param hdr заголовок
     * @param out ссылка на выходной поток
     * @throws IOException 
     */
    @Override
    public void storeTaggedContent(int[] hdr, TaggedWriter out) throws IOException {
        // The parent's properties are written first, and the row's own tags follow them in the
        // stream.
        super.storeTaggedContent(hdr, out);
        // Each property is written under the same tag number that loadTaggedContent switches on.
        // Changing a number here without changing the loader would stop saved rows from reading
        // back.
        datasourceID.storeTaggedContentAs(29, out);
        kind.storeTaggedContentAs(42, out);
        if (!fieldSet.isEmpty()) {
            fieldSet.storeTaggedContentAsNonEmptyStream(43, out);
        }
        suppressBlank.storeTaggedContentAs(44, out);
        if (!expression.isEmpty()) {
            expression.storeTaggedContentAsNonEmptyStream(46, out);
        }
        if (!filter.isEmpty()) {
            filter.storeTaggedContentAsNonEmptyStream(70, out);
        }
        height.storeTaggedContentAs(9, out);
        ratedHeight.storeTaggedContentAs(94, out);
        topMargin.storeTaggedContentAs(19, out);
        bottomMargin.storeTaggedContentAs(31, out);        
        suppressEmpty.storeTaggedContentAs(74, out);
        dontCalculate.storeTaggedContentAs(80, out);        
        onBeforePrint.storeTaggedContentAs(84, out);        
        caption.storeTaggedContentAs(16, out);        
        // customizable is written as the integer 1 under tag 92, not through storeTaggedContentAs.
        // Nothing is written when it is false, so on reload it keeps its default.
        if (customizable.getValue()) {
            out.putInt32(92, 1);
        }
        dependedRowCount.storeTaggedContentAs(102, out);
        onAfterGenerate.storeTaggedContentAs(106, out);
        fixedHeight.storeTaggedContentAs(139, out);        
        fixedHeightValue.storeTaggedContentAs(140, out);        
        hideKind.storeTaggedContentAs(145, out);
        // Дополнительные свойства строки во вложенном потоке
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The six extended properties go to a separate in-memory writer, so the whole block can be
        // placed under a single tag.
        TaggedWriter outExt = new TaggedWriter(data);
        autoFilter.storeTaggedContentAs(11, outExt);
        totalsDetail.storeTaggedContentAs(17, outExt);
        levelDatasourceID.storeTaggedContentAs(22, outExt);
        levelKeyField.storeTaggedContentAs(23, outExt);
        unbreakable.storeTaggedContentAs(26, outExt);
        unbreakableNextRow.storeTaggedContentAs(30, outExt);
        // The flush comes before the size check, so that buffered bytes are counted in
        // data.size().
        outExt.flush();
        // When none of the six properties produced any bytes, tag 166 is left out entirely, and
        // the loader then never enters its nested branch.
        if (data.size() != 0) {
            out.putRaw(166, data);
        }
    }
    
    
    /**
     * Источник данных строки
     */
    protected final DPropertyDatasource datasourceID = 
            new DPropertyDatasource(this, "datasourceID", 2);
 
    
    /**
     * Набор полей
     */
    protected final DReportFieldSet fieldSet = 
            new DReportFieldSet(this, "fieldSet");
 
    
    /**
     * Выражение строки
     */
    protected final DReportExpression expression = new DReportExpression(this, "expression");

    
    /**
     * Фильтр строки
     */
    protected final DReportDataFilter filter = new DReportDataFilter(this, "filter");

    
    /**
     * Признак скрытия строки
     */
    protected final DPropertyEnum hideKind = 
            new DPropertyEnum(this, "hideKind", 32768, 0, REPORT_ROW_HIDDEN_KIND);
        
    
    /**
     * Тип строки
     */
    protected final DPropertyEnum kind = 
            new DPropertyEnum(this, "kind", 32768, 0, REPORT_ROW_KIND);

    
    /**
     * Расчетная высота строки
     */
    protected final DPropertyDouble ratedHeight = 
            new DPropertyDouble(this, "ratedHeight", 2);

    
    /**
     * Высота строки
     */
    protected final DPropertyDouble height = 
            new DPropertyDouble(this, "height", 2);

    
    /**
     * Вывод только ненулевых значений
     */
    protected final DPropertyBool suppressBlank = 
            new DPropertyBool(this, "suppressBlank", 4098);

    
    /**
     * Вывод пустой строки
     */
    protected final DPropertyEnum suppressEmpty = 
            new DPropertyEnum(this, "suppressEmpty", 32768, 0, REPORT_ROW_SUPPRESS_KIND);

    
    /**
     * Не вычислять строку
     */
    protected final DPropertyBool dontCalculate = 
            new DPropertyBool(this, "dontCalculate", 4098);

    
    /**
     * Автоматическая фильтрация итогов
     */
    protected final DPropertyBool autoFilter = 
            new DPropertyBool(this, "autoFilter", 4098);

    
    /**
     * Заголовок строки
     */
    protected final DPropertyString caption = 
            new DPropertyString(this, "caption", 2097154);

    
    /**
     * Отступ сверху
     */
    protected final DPropertyDouble topMargin = 
            new DPropertyDouble(this, "topMargin", 2);

    
    /**
     * Отступ снизу
     */
    protected final DPropertyDouble bottomMargin = 
            new DPropertyDouble(this, "bottomMargin", 2);

    
    /**
     * Код перед печатью
     */
    protected final DPropertyString onBeforePrint =
            new DPropertyString(this, "onBeforePrint", 2097154);

    
    /**
     * Код после построения
     */
    protected final DPropertyString onAfterGenerate =
            new DPropertyString(this, "onAfterGenerate", 2097154);

    
    /**
     * Фиксированная высота строки
     */
    protected final DPropertyBool fixedHeight = 
            new DPropertyBool(this, "fixedHeight", 4098);

    
    /**
     * Значение фиксированной высоты строки
     */
    protected final DPropertyDouble fixedHeightValue = 
            new DPropertyDouble(this, "fixedHeightValue", 2);

    
    /**
     * Количество подчиненных строк
     */
    protected final DPropertyInt dependedRowCount = 
            new DPropertyInt(this, "dependedRowCount", 32770);

    
    /**
     * Признак строки для итогов
     */
    protected final DPropertyBool totalsDetail = 
            new DPropertyBool(this, "totalsDetail", 4098);

    
    /**
     * Признак уровня данных
     */
    protected final DPropertyBool dataLevel = 
            new DPropertyBool(this, "dataLevel", 4098);

    
    /**
     * Строка не разрывается
     */
    protected final DPropertyBool unbreakable = 
            new DPropertyBool(this, "unbreakable", 4098);

    
    /**
     * Следующая строка не отрывается
     */
    protected final DPropertyBool unbreakableNextRow = 
            new DPropertyBool(this, "unbreakableNextRow", 4098);

    
    /**
     * Источник данных уровня
     */
    protected final DPropertyDatasource levelDatasourceID = 
            new DPropertyDatasource(this, "levelDatasourceID", 2);

    
    /**
     * Поле ключа
     */
    protected final DPropertyInt levelKeyField = 
            new DPropertyInt(this, "levelKeyField", 32770);

    
    /**
     * Признак настраиваемой строки
     */
    protected final DPropertyBool customizable = 
            new DPropertyBool(this, "customizable", 2);


}
