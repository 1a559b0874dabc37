/*
 * Turns ksoap2 SOAP responses into maps, lists and model objects for the app. Each response is a
 * SoapObject whose properties are themselves small SoapObjects holding a "key" and a "value".
 * Every method walks those top-level pairs and compares each key with fixed strings; map() keeps
 * every pair, while the other methods use only the keys they know and skip the rest. Nested blocks
 * are read either by key or by fixed child position, so a change in field order in the response
 * changes which field receives which value. map() is the shared flattener that mapStudentList and
 * mapUserInfo reuse for nested blocks. The class has no fields, so calls do not depend on each
 * other and can come in any order.
 */
package eu.welvilio.ctrll.lib.soap;

import android.content.Context;
import android.text.TextUtils;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;
import eu.welvilio.ctrll.lib.model.CentroEstudios;
import eu.welvilio.ctrll.lib.model.Permiso;
import eu.welvilio.ctrll.lib.model.Profesor;
import eu.welvilio.ctrll.lib.model.Tarifa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class VelocimetroResponseToMapParser {

	/**
	 * Flattens one key/value response into a map of strings, keyed by each pair's "key". The one
	 * exception is "horas_impartidas", which becomes a List of Clase. A key that appears twice
	 * keeps the value of its last occurrence, because later puts overwrite earlier ones.
	 */
	public Map<String,Object> map(SoapObject result) {
		Map<String,Object> data = new HashMap<String,Object>();

		for(int i=0; i<result.getPropertyCount(); i++) {
			// Every property of the response must be a key/value SoapObject; any other type throws
			// ClassCastException here and aborts the whole mapping.
			SoapObject aData = (SoapObject) result.getProperty(i);
			// Pairs with a null value are left out, so callers see an absent key rather than a
			// null entry; all other values are stored as strings.
			if(aData.getProperty("value") != null)
				data.put(aData.getPropertyAsString("key"), aData.getPropertyAsString("value"));
			/* Include classes */
			// An empty or missing "horas_impartidas" holds no classes and stays as it is.
			if(aData.getProperty("key").equals("horas_impartidas") && aData.getProperty("value") instanceof Vector) {
				// Each element of the vector is one class, given as its own list of key/value
				// pairs; it is flattened the same way as the outer level and handed to the
				// Clase(Map) constructor.
				Vector aClases = (Vector) aData.getProperty("value");
				List<Clase> clases = new ArrayList<Clase>();
				for(SoapObject claseSO : (Vector<SoapObject>) aClases) {
					Map<String,Object> data_ = new HashMap<String,Object>();
					for(int j=0; j<claseSO.getPropertyCount(); j++) {
						SoapObject aData_ = (SoapObject) claseSO.getProperty(j);
						if(aData_.getProperty("value") != null)
							data_.put(aData_.getPropertyAsString("key"), aData_.getPropertyAsString("value"));
					}
					Clase clase = new Clase(data_);
					clases.add(clase);
				}
				// Overwrites the string form that was put for this same key a few lines above, so
				// callers get the List of Clase under "horas_impartidas".
				data.put(aData.getPropertyAsString("key"), clases);
			}
		}

		return data;
	}

	/**
	 * Returns the number of unconfirmed classes taken from the "num_clases_nc" pair, or 0 when
	 * that key is absent. If the key occurs more than once, the last occurrence wins.
	 */
	public int mapUnconfirmedClasses(SoapObject result) {
		int number = 0;
		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);
			// The value must arrive as a numeric String: a non-numeric one throws
			// NumberFormatException from Integer.valueOf, and a non-String value throws
			// ClassCastException from the cast.
			if(aData.getProperty("key").equals("num_clases_nc"))
				number = Integer.valueOf((String) aData.getProperty("value"));
		}
		return number;
	}

	/**
	 * Builds the details of one agenda event. Scalar keys go straight to setters; "IdGrupo" and
	 * "IdEstado" carry nested lists of choices; the student's keys are collected into one Student
	 * object that is attached at the end.
	 */
	public InfoAgenda mapInfoEventoAgenda(SoapObject result) {
		InfoAgenda ia = new InfoAgenda();

		// Filled across several iterations of the loop, because each student field arrives as its
		// own top-level pair.
		Student student = new Student();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);
			// Each value is cast to the type its setter needs. PermitirRegistraClase and editable
			// must arrive as Integer and the other scalars as String, otherwise a
			// ClassCastException stops the parse. The value of IdClaseAsociada goes through
			// String.valueOf instead, so any type, including null, is accepted there.
			if(aData.getProperty("key").equals("IdAsignaturaTarifa"))
				ia.setIdAsignaturaTarifa((String) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("Observaciones"))
				ia.setObservaciones_profesor((String) aData.getProperty("value"));
            else if(aData.getProperty("key").equals("Observaciones_alumno"))
                ia.setObservaciones_alumno((String) aData.getProperty("value"));
            else if(aData.getProperty("key").equals("Observaciones_centro"))
                ia.setObservaciones_centro((String) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("PermitirRegistraClase"))
				ia.setPermitirRegistrarClase((Integer) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("IdClaseAsociada"))
				ia.setIdClaseAsociada(String.valueOf(aData.getProperty("value")));
			else if(aData.getProperty("key").equals("Fecha"))
				ia.setFecha((String) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("HoraInicio"))
				ia.setHoraInicio((String) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("HoraFin"))
				ia.setHoraFin((String) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("error"))
				ia.setError(aData.getProperty("value").toString());
			else if(aData.getProperty("key").equals("IdAgendaHorario"))
				ia.setIdAgendaHorario((String) aData.getProperty("value"));
			else if(aData.getProperty("key").equals("editable"))
				ia.setEditable((Integer) aData.getProperty("value") == 1);
			else if(aData.getProperty("key").equals("IdGrupo")) {
				// The "IdGrupo" value is a list whose entries each hold, under "value", another
				// list of pairs: IdGrupo, ValGrupo and SelGrup. Each entry produces one
				// InfoAgendaAlumno.
				for(int j=0; j<((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
					InfoAgendaAlumno infoAgendaAlumno = new InfoAgendaAlumno();

					for(int k=0; k<((SoapObject)((SoapObject)((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value")).getPropertyCount(); k++) {

						// The same three-level path is walked again on each access. It reads entry
						// j of the group list and then pair k inside that entry.
						SoapObject aData_ = (SoapObject) ((SoapObject) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value")).getProperty(k);

						// IdGrupo is parsed from its text form, so it may arrive as an Integer or
						// as a numeric string. SelGrup counts as selected only when its text is
						// exactly "1".
						if(aData_.getProperty("key").equals("IdGrupo"))
                            infoAgendaAlumno.setIdGrupo(Integer.valueOf(aData_.getProperty("value").toString()));
                        else if(aData_.getProperty("key").equals("ValGrupo"))
							infoAgendaAlumno.setValGrupo((String) aData_.getProperty("value"));
						else if(aData_.getProperty("key").equals("SelGrup"))
							infoAgendaAlumno.setSelGrupo(aData_.getProperty("value").toString().equals("1"));
					}

					// Added even when none of the entry's keys matched, in which case the object
					// keeps its default field values.
					ia.addAlumno(infoAgendaAlumno);
				}
			}
			else if(aData.getProperty("key").equals("IdEstado")) {
				// Same nested shape as "IdGrupo", with keys IdEstado, ValEstado and SelEstado.
				// SelEstado is true only for the text "1".
				for(int j=0; j<((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
					InfoAgendaEstado infoAgendaEstado = new InfoAgendaEstado();

					for(int k=0; k<((SoapObject)((SoapObject)((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value")).getPropertyCount(); k++) {

						SoapObject aData_ = (SoapObject) ((SoapObject) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value")).getProperty(k);

						if(aData_.getProperty("key").equals("IdEstado"))
							infoAgendaEstado.setIdEstado(Integer.valueOf(aData_.getProperty("value").toString()));
						else if(aData_.getProperty("key").equals("ValEstado"))
							infoAgendaEstado.setValEstado((String) aData_.getProperty("value"));
						else if(aData_.getProperty("key").equals("SelEstado"))
							infoAgendaEstado.setSelEstado(aData_.getProperty("value").toString().equals("1"));
					}

					ia.addEstados(infoAgendaEstado);
				}
			}
			else if(aData.getProperty("key").equals("IdGrupoVal"))
				student.idGrupo = aData.getProperty("value").toString();
            else if(aData.getProperty("key").equals("nombre"))
                student.nombre = aData.getProperty("value").toString() + (!TextUtils.isEmpty(student.nombre) ? " " + student.nombre : "");
            else if(aData.getProperty("key").equals("apellidos"))
                student.nombre = (!TextUtils.isEmpty(student.nombre) ? student.nombre + " " : "") + aData.getProperty("value").toString();
			else if(aData.getProperty("key").equals("movil"))
				student.movil = aData.getProperty("value").toString();
            else if(aData.getProperty("key").equals("Fotografia"))
                student.fotografia = aData.getProperty("value").toString();
            else if(aData.getProperty("key").equals("horas"))
                student.horas = aData.getProperty("value").toString();
            else if(aData.getProperty("key").equals("saldo"))
                student.saldo = aData.getProperty("value").toString();
		}
		// The Student is attached even when the response had none of its keys.
		ia.setStudent(student);

		return ia;
	}

	/**
	 * Reads the "listado" vector and turns each element into a Student by flattening it with
	 * map(). If "listado" appears more than once, the students from every occurrence are appended
	 * in order.
	 */
	public ArrayList<Student> mapStudentList(SoapObject result) {
		ArrayList<Student> students = new ArrayList<>();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);

			if(aData.getProperty("key").equals("listado")) {
				Vector aVectorStudents = (Vector) aData.getProperty("value");
				for(int j=0; j<aVectorStudents.size(); j++) {
					// Because map() is reused here, an element's null values are absent from
					// studentMap, and its "horas_impartidas" list arrives already converted to
					// Clase objects.
					Map<String,Object> studentMap = map((SoapObject) aVectorStudents.get(j));
					Student student = new Student(studentMap);
					students.add(student);
				}
			}
		}

		return students;
	}

	/**
	 * Collects the user's profile into a map. The five keys tested below hold nested blocks, which
	 * are flattened with map() into sub-maps; "tiposclases" is skipped because mapUserClasses
	 * reads it; every other pair is stored as a string.
	 */
	public Map<String,Object> mapUserInfo(SoapObject result) {
		Map<String,Object> userInfo = new HashMap<String,Object>();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);
			// The keys are compared one after another against the same pair, so their order here
			// does not affect the result.
			if(aData.getProperty("key").equals("vehiculos") || aData.getProperty("key").equals("examinadores") || aData.getProperty("key").equals("evaluacion") || aData.getProperty("key").equals("progresion_clases") || aData.getProperty("key").equals("estadisticas_evaluaciones")) {
				try {
					SoapObject aData_ = (SoapObject) aData.getProperty("value");
					userInfo.put(aData.getProperty("key").toString(), map(aData_));
				} catch(Exception e) {
					// Any failure while reading the nested block is caught. This includes a value
					// that is not a SoapObject, such as an empty string, and it stores null under
					// the key, so callers must expect null sub-maps.
					userInfo.put(aData.getProperty("key").toString(), null);
				}
			} else if(aData.getProperty("key").equals("tiposclases")) {
				//Ignore
			} else
				userInfo.put(aData.getPropertyAsString("key"), aData.getPropertyAsString("value"));
		}

		return userInfo;
	}

	/**
	 * Reads the class types under "tiposclases". Each one is a block whose first four children
	 * are, in this order, id, name, duration and exam flag.
	 */
	public ArrayList<ClassType> mapUserClasses(SoapObject result) {
		ArrayList<ClassType> clases = new ArrayList<>();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);
			if(aData.getProperty("key").equals("tiposclases")) {
				SoapObject clasesSO = (SoapObject) aData.getProperty("value");
				Map<String,SoapObject> data_ = new HashMap<String,SoapObject>();

				for(int j=0; j<clasesSO.getPropertyCount(); j++) {
					SoapObject aData_ = (SoapObject) clasesSO.getProperty(j);
					// The entries go into a HashMap keyed by their key, so a repeated key keeps
					// only its last block.
					data_.put(aData_.getPropertyAsString("key"), (SoapObject) aData_.getProperty("value"));
				}

				// HashMap iteration order is unspecified, so the returned list is not in response
				// order.
				for(Map.Entry<String,SoapObject> entry : data_.entrySet()) {
					SoapObject tipoSO = entry.getValue();
					ClassType clase = new ClassType();
					// The fields are read by position, not by key. The id and exam flag must parse
					// as ints and the duration as a float, or a NumberFormatException ends the
					// whole method.
					clase.id = Integer.parseInt(((SoapObject) tipoSO.getProperty(0)).getPropertyAsString("value"));
					clase.name = ((SoapObject) tipoSO.getProperty(1)).getPropertyAsString("value");
					clase.duration = Float.parseFloat(((SoapObject) tipoSO.getProperty(2)).getPropertyAsString("value"));
					clase.isExam = Integer.parseInt(((SoapObject) tipoSO.getProperty(3)).getPropertyAsString("value"));
					clases.add(clase);
				}
			}
		}

		return clases;
	}

    /**
     * Builds the evaluation groups with their questions and each question's geolocated
     * valorations, sorted by group number. The Context is used only to look up the localized name
     * given to the first group.
     */
    public ArrayList<GrupoPreguntasEvaluacion> mapEvaluacion(Context context, SoapObject result) {
        ArrayList<GrupoPreguntasEvaluacion> data = new ArrayList<>();

        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);

            // Both key names are handled with the same block shape. When both are present, the
            // groups from each are added to the same list.
            if(aData.getProperty("key").equals("evaluacion") || aData.getProperty("key").equals("preguntas")) {
                // A value that is not a SoapObject, for example an empty string, contributes no
                // groups.
                if(aData.getProperty("value") instanceof SoapObject) {
                    SoapObject aData_ = (SoapObject) aData.getProperty("value");
                    Map<String,SoapObject> data_ = new HashMap<String,SoapObject>();

                    //Iterar cada subgrupo (valores)
                    for(int j=0; j<aData_.getPropertyCount(); j++) {
                        SoapObject aData__ = (SoapObject) aData_.getProperty(j);
                        // Keyed by each group's key, so a repeated key keeps only the last group.
                        // Iteration order is then arbitrary, which the sort at the end corrects.
                        data_.put(aData__.getPropertyAsString("key"), (SoapObject) aData__.getProperty("value"));
                    }

                    /** Resultado
                     * key | value (SoapObject)
                     * num_grupo nombre_grupo grupo_de_preguntas (contiene todas las preguntas en otro Vector)
                     * */
                    for(Map.Entry<String,SoapObject> entry : data_.entrySet()) {
                        SoapObject grupoSO = entry.getValue();

                        GrupoPreguntasEvaluacion grupo = new GrupoPreguntasEvaluacion();
                        // The group block holds, by position, the group number (parsed as an
                        // Integer), the group name, and at position 2 the vector of questions.
                        grupo.setNum_grupo(Integer.valueOf(((SoapObject) grupoSO.getProperty(0)).getPropertyAsString("value")));
                        grupo.setNombre_grupo(((SoapObject) grupoSO.getProperty(1)).getPropertyAsString("value"));

                        /** ITERAR SOBRE LAS PREGUNTAS DE CADA GRUPO */
                        Vector aPreguntas = (Vector) ((SoapObject) grupoSO.getProperty(2)).getProperty("value");
                        ArrayList<PreguntaEvaluacion> preguntas = new ArrayList<>();
                        for(SoapObject preguntaSO : (Vector<SoapObject>) aPreguntas) {
                            PreguntaEvaluacion pregunta = new PreguntaEvaluacion();
                            pregunta.setId(Integer.valueOf(((SoapObject) preguntaSO.getProperty(0)).getPropertyAsString("value")));
                            pregunta.setOrden(Integer.valueOf(((SoapObject) preguntaSO.getProperty(1)).getPropertyAsString("value")));
                            pregunta.setNumero_pregunta(((SoapObject) preguntaSO.getProperty(2)).getPropertyAsString("value"));
                            // The subgroup name is set only when its value is not null; otherwise
                            // the question keeps whatever default it had.
                            if(((SoapObject) preguntaSO.getProperty(3)).getProperty("value") != null)
                                pregunta.setNombre_subgrupo(((SoapObject) preguntaSO.getProperty(3)).getPropertyAsString("value"));
                            pregunta.setDescripcion(((SoapObject) preguntaSO.getProperty(4)).getPropertyAsString("value"));

                            /** ITERAR SOBRE LAS VALORACIONES DE CADA PREGUNTA */
                            if(preguntaSO.getPropertyCount() > 5) { //Valoraciones
                                try {
                                    // Any exception while reading this block is swallowed, and the
                                    // question is still added with whatever valorations were read
                                    // before the failure.
                                    SoapObject aValoraciones = (SoapObject) ((SoapObject) preguntaSO.getProperty(5)).getProperty("value");
                                    Map<String,SoapObject> data__ = new HashMap<String,SoapObject>();

                                    //Iterar cada subgrupo (valores)
                                    for(int j=0; j<aValoraciones.getPropertyCount(); j++) {
                                        SoapObject aData___ = (SoapObject) aValoraciones.getProperty(j);
                                        data__.put(aData___.getPropertyAsString("key"), (SoapObject) aData___.getProperty("value"));
                                    }
                                    // The valorations come out of a HashMap, so their order in the
                                    // question's list is not the response order.
                                    for(Map.Entry<String,SoapObject> valoracionEntry : data__.entrySet()) {
                                        try {
                                            SoapObject valoracionSO = valoracionEntry.getValue();
                                            CtrlLPosition ctrlLPosition = new CtrlLPosition();
                                            // Positions 2 to 6 of a valoration are, in order, the
                                            // rating text, longitude, latitude, a time in epoch
                                            // milliseconds and an optional comment. Positions 0
                                            // and 1 are not read.
                                            ctrlLPosition.setValoration(((SoapObject) valoracionSO.getProperty(2)).getPropertyAsString("value"));
                                            ctrlLPosition.setLongitude(Double.parseDouble(((SoapObject) valoracionSO.getProperty(3)).getPropertyAsString("value")));
                                            ctrlLPosition.setLatitude(Double.parseDouble(((SoapObject) valoracionSO.getProperty(4)).getPropertyAsString("value")));
                                            // The error text combines the question number and the
                                            // description. For example, "3" and "Curva" give "3 -
                                            // Curva".
                                            ctrlLPosition.setErrorString(((SoapObject) preguntaSO.getProperty(2)).getPropertyAsString("value") + " - " + ((SoapObject) preguntaSO.getProperty(4)).getPropertyAsString("value"));
                                            ctrlLPosition.setDate(new Date());
                                            // The Date created just above is overwritten with the
                                            // parsed milliseconds, so the valoration's date is the
                                            // time sent in the response, not the current time.
                                            ctrlLPosition.getDate().setTime(Long.parseLong(((SoapObject) valoracionSO.getProperty(5)).getPropertyAsString("value")));
                                            // The comment stays null when the response sends a
                                            // null value, rather than being turned into text.
                                            String comentario = ((SoapObject) valoracionSO.getProperty(6)).getProperty("value") != null ? ((SoapObject) valoracionSO.getProperty(6)).getPropertyAsString("value") : null;
                                            ctrlLPosition.setComentarios(comentario);
                                            pregunta.getValorations().add(ctrlLPosition);
                                        } catch(Exception e1) {
                                            // A malformed valoration stops reading the remaining ones
                                            break;
                                        }
                                    }
                                } catch(Exception e) {

                                }
                            }

                            preguntas.add(pregunta);
                        }
                        grupo.setPreguntas(preguntas);
                        /** END ITERAR */

                        data.add(grupo);
                    }
                }
            }
        }
        // Orders the groups ascending by num_grupo. For example, numbers 3, 1 and 2 come out as 1,
        // 2, 3.
        Collections.sort(data, (o1, o2) -> o1.getNum_grupo()-o2.getNum_grupo());
        // This must run after the sort so that the group with the lowest num_grupo is the one
        // given the localized name, replacing the name the response sent for it. With no groups
        // there is none to rename.
        if (!data.isEmpty())
            data.get(0).setNombre_grupo(context.getString(R.string.valoration_comentario_no_geoposicionado));

        return data;
    }

    /**
     * Reads the class progression under "progresion_clases". Each class is a block of eleven
     * positional values, all kept as strings.
     */
    public ArrayList<ProgresionClase> mapProgresionClases(SoapObject result) {
        ArrayList<ProgresionClase> clases = new ArrayList<>();

        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);
            if(aData.getProperty("key").equals("progresion_clases")) {
                // A null or empty value returns immediately, so any top-level pairs that come
                // after this key are never examined.
                if(aData.getProperty("value") == null || aData.getProperty("value").equals("")) {
                    //No data to parse
                    return clases;
                }
                //Iterate over classes
                Vector aClases = (Vector) aData.getProperty("value");
                for(SoapObject claseSO : (Vector<SoapObject>) aClases) {
                    ProgresionClase clase = new ProgresionClase();
                    // Positions 0 to 10 fill the fields in the order written below; a class block
                    // with fewer children fails on the first missing position.
                    clase.id_clase = ((SoapObject) claseSO.getProperty(0)).getPropertyAsString("value");
                    clase.nombre_clase = ((SoapObject) claseSO.getProperty(1)).getPropertyAsString("value");
                    clase.numero_clase = ((SoapObject) claseSO.getProperty(2)).getPropertyAsString("value");
                    clase.fecha_clase = ((SoapObject) claseSO.getProperty(3)).getPropertyAsString("value");
                    clase.horas_clase = ((SoapObject) claseSO.getProperty(4)).getPropertyAsString("value");
                    clase.evaluacion_clase_1 = ((SoapObject) claseSO.getProperty(5)).getPropertyAsString("value");
                    clase.evaluacion_clase_2 = ((SoapObject) claseSO.getProperty(6)).getPropertyAsString("value");
                    clase.evaluacion_clase_3 = ((SoapObject) claseSO.getProperty(7)).getPropertyAsString("value");
                    clase.track_clase = ((SoapObject) claseSO.getProperty(8)).getPropertyAsString("value");
                    clase.resultado = ((SoapObject) claseSO.getProperty(9)).getPropertyAsString("value");
                    clase.evaluacion_clase_comentarios = ((SoapObject) claseSO.getProperty(10)).getPropertyAsString("value");
                    clases.add(clase);
                }
            }
        }

        return clases;
    }

    /**
     * Reads the evaluation statistics under "estadisticas_evaluaciones". Each entry holds six
     * positional strings: number, name, total, and the red, orange and green counts.
     */
    public ArrayList<EstadisticaEvaluaciones> mapEstadisticasEvaluaciones(SoapObject result) {
        ArrayList<EstadisticaEvaluaciones> clases = new ArrayList<>();

        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);
            if(aData.getProperty("key").equals("estadisticas_evaluaciones")) {
                // Only an empty-string value counts as no data; it returns at once, skipping the
                // remaining pairs. Any other value is cast to a Vector below.
                if(aData.getProperty("value").equals("")) {
                    //No data to parse
                    return clases;
                }
                //Iterate over evaluation statistics
                Vector aEvaluaciones = (Vector) aData.getProperty("value");
                for(SoapObject evalSO : (Vector<SoapObject>) aEvaluaciones) {
                    EstadisticaEvaluaciones estadistica = new EstadisticaEvaluaciones();
                    estadistica.numero_eval = ((SoapObject) evalSO.getProperty(0)).getPropertyAsString("value");
                    estadistica.nombre_eval = ((SoapObject) evalSO.getProperty(1)).getPropertyAsString("value");
                    estadistica.total_eval = ((SoapObject) evalSO.getProperty(2)).getPropertyAsString("value");
                    estadistica.total_rojo = ((SoapObject) evalSO.getProperty(3)).getPropertyAsString("value");
                    estadistica.total_naranja = ((SoapObject) evalSO.getProperty(4)).getPropertyAsString("value");
                    estadistica.total_verde = ((SoapObject) evalSO.getProperty(5)).getPropertyAsString("value");
                    clases.add(estadistica);
                }
            }
        }

        return clases;
    }

	/**
	 * Reads "horas_impartidas" by position rather than by key: class type, count and balance for
	 * that type, each kept as a string. It differs from the key-based Clase built inside map().
	 */
	public ArrayList<Clase> mapHorasImpartidas(SoapObject result) {
		ArrayList<Clase> clases = new ArrayList<>();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);
			if(aData.getProperty("key").equals("horas_impartidas")) {
				// An empty string returns at once with an empty list, and any pairs after this key
				// are not read.
				if(aData.getProperty("value").equals("")) {
					//No data to parse
					return clases;
				}
				//Iterate over classes
				Vector aClases = (Vector) aData.getProperty("value");
				for(SoapObject claseSO : (Vector<SoapObject>) aClases) {
					Clase clase = new Clase();
					clase.tipo_clase = ((SoapObject) claseSO.getProperty(0)).getPropertyAsString("value");
					clase.num_tipo_clase = ((SoapObject) claseSO.getProperty(1)).getPropertyAsString("value");
					clase.saldo_tipo_clase = ((SoapObject) claseSO.getProperty(2)).getPropertyAsString("value");
					clases.add(clase);
				}
			}
		}

		return clases;
	}

    /**
     * Fills the given CtrlLClass from "datosclase" and "editable" and returns that same instance.
     * Fields whose value is absent in the response keep what the caller already set.
     */
    public CtrlLClass mapDatosClase(CtrlLClass clase, SoapObject result) {
        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);
            if(aData.getProperty("key").equals("datosclase")) {
                // An empty "datosclase" returns the instance as it is, and an "editable" pair that
                // comes later in the response is then not read.
                if (aData.getProperty("value").equals("")) {
                    //No data to parse
                    return clase;
                }

                SoapObject datosSO = (SoapObject) aData.getProperty("value");
                // The class data is read by position: 0 is the class type id, 1 the date, 2 and 3
                // the start and end times, 4 the vehicle, 5 the examiner, 6 and 7 the kilometres,
                // and 8 to 12 the optional notes, exercise, track and two signature URLs.
                clase.id_tipo_clase = ((SoapObject) datosSO.getProperty(0)).getPropertyAsString("value");
                String startdateTemp = ((SoapObject) datosSO.getProperty(1)).getPropertyAsString("value");
                String starttimeTemp = ((SoapObject) datosSO.getProperty(2)).getPropertyAsString("value");
                String startDatetime = "";
                // When the time comes as a full date-time, only its time part is kept, together
                // with the leading space. For example, date "d 00:00:00" and time "x 09:30:00"
                // become "d" plus " 09:30:00", that is "d 09:30:00".
                if(starttimeTemp.contains(" "))
                    starttimeTemp = starttimeTemp.substring(starttimeTemp.indexOf(" "));
                // A date without a space is taken as a bare date, and a space is inserted before
                // the time.
                if(!startdateTemp.contains(" "))
                    startDatetime = startdateTemp + " " + starttimeTemp;
                else
                    startDatetime = startdateTemp.substring(0, startdateTemp.indexOf(" ")) + starttimeTemp;
                // The end reuses the date at position 1, so the start and the end always fall on
                // the same day and only the times differ.
                String enddateTemp = ((SoapObject) datosSO.getProperty(1)).getPropertyAsString("value");
                String endtimeTemp = ((SoapObject) datosSO.getProperty(3)).getPropertyAsString("value");
                String endDatetime = "";
                if(endtimeTemp.contains(" "))
                    endtimeTemp = endtimeTemp.substring(endtimeTemp.indexOf(" "));
                if(!enddateTemp.contains(" "))
                    endDatetime = enddateTemp + " " + endtimeTemp;
                else
                    endDatetime = enddateTemp.substring(0, enddateTemp.indexOf(" ")) + endtimeTemp;
                // Calendar times
                clase.startCalendarTime = Calendar.getInstance();
                clase.endCalendarTime = Calendar.getInstance();
                // Both date-times must match "yyyy-MM-dd HH:mm:ss" in the device's default time
                // zone.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date streamDate = format1.parse(startDatetime);
                    clase.startCalendarTime.setTime(streamDate);
                } catch (ParseException e) {
                    // A text that fails to parse leaves that calendar null, so callers must check
                    // the start and end times separately.
                    clase.startCalendarTime = null;
                }
                try {
                    Date streamDate = format1.parse(endDatetime);
                    clase.endCalendarTime.setTime(streamDate);
                } catch (ParseException e) {
                    clase.endCalendarTime = null;
                }

                clase.vehiculo = ((SoapObject) datosSO.getProperty(4)).getPropertyAsString("value");
                SoapObject examTempSO = (SoapObject) datosSO.getProperty(5);
                // An examiner value of "0", in any letter case, means no examiner, and the field
                // is left as it was.
                if(!examTempSO.getPropertyAsString("value").equalsIgnoreCase("0"))
                    clase.examinador = examTempSO.getPropertyAsString("value");
                clase.start_km = ((SoapObject) datosSO.getProperty(6)).getPropertyAsString("value");
                clase.end_km = ((SoapObject) datosSO.getProperty(7)).getPropertyAsString("value");

                SoapObject notesResultSO = (SoapObject) datosSO.getProperty(8);
                // Each of the last five fields is set only when its value is not null, so a null
                // in the response never clears a value the caller already set.
                if(notesResultSO.getProperty("value") != null)
                    clase.notesResult = notesResultSO.getPropertyAsString("value");

                SoapObject ejercicioResultSO = (SoapObject) datosSO.getProperty(9);
                if(ejercicioResultSO.getProperty("value") != null)
                    clase.ejercicioResult = ejercicioResultSO.getPropertyAsString("value");

                SoapObject trackUrlSO = (SoapObject) datosSO.getProperty(10);
                if(trackUrlSO.getProperty("value") != null)
                    clase.trackUrl = trackUrlSO.getPropertyAsString("value");

                SoapObject signatureStudentSO = (SoapObject) datosSO.getProperty(11);
                if(signatureStudentSO.getProperty("value") != null)
                    clase.signatureStudentUrl = signatureStudentSO.getPropertyAsString("value");

                SoapObject signatureTeacherSO = (SoapObject) datosSO.getProperty(12);
                if(signatureTeacherSO.getProperty("value") != null)
                    clase.signatureTeacherUrl = signatureTeacherSO.getPropertyAsString("value");
            } else if(aData.getProperty("key").equals("editable")) {
				// editable is true only when the value parses to 1. Any other number gives false,
				// and non-numeric text throws NumberFormatException.
				clase.editable = Integer.valueOf(aData.getPropertyAsString("value")) == 1;
			}
        }

        return clase;
    }

	/**
	 * Builds the list of class types offered for an agenda event, plus an error text if the
	 * response carries one.
	 */
	public InfoAgendaTiposClasesResponse mapInfoEventoAgendaTiposClases(SoapObject result) {
		InfoAgendaTiposClasesResponse iatcr = new InfoAgendaTiposClasesResponse();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);

			if (aData.getProperty("key").equals("error"))
				iatcr.setError(aData.getProperty("value").toString());
			else if (aData.getProperty("key").equals("tipoclases")) {
				// The "tipoclases" value has the same nested shape as the agenda's "IdGrupo": a
				// list of entries, each holding a list of IdTarifa, ValTarifa, DurTarifa and
				// SelTarifa pairs.
				for (int j = 0; j < ((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
					InfoAgendaTiposClasesResponse.InfoAgendaTipoClase iatc = new InfoAgendaTiposClasesResponse.InfoAgendaTipoClase();
					for (int k = 0; k < ((SoapObject) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value")).getPropertyCount(); k++) {
						SoapObject aData_ = (SoapObject) ((SoapObject) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value")).getProperty(k);
						// DurTarifa is parsed as a float from its text form, and SelTarifa is true
						// only for the text "1". An entry is added even when none of its keys
						// match.
						if (aData_.getProperty("key").equals("IdTarifa"))
							iatc.setIdTarifa(aData_.getProperty("value").toString());
						else if (aData_.getProperty("key").equals("ValTarifa"))
							iatc.setValTarifa((String) aData_.getProperty("value"));
						else if (aData_.getProperty("key").equals("DurTarifa"))
							iatc.setDurTarifa(Float.parseFloat(aData_.getProperty("value").toString()));
						else if (aData_.getProperty("key").equals("SelTarifa"))
							iatc.setSelTarifa(aData_.getProperty("value").toString().equals("1"));
					}
					iatcr.addTipoClase(iatc);
				}
			}
		}

		return iatcr;
	}

	/**
	 * Turns each pair under "centrosprofesor" into a CentroEstudios, using the pair's key as an
	 * integer id and its value's text as the name.
	 */
	public ArrayList<CentroEstudios> mapListadoCentros(SoapObject result) {
		ArrayList<CentroEstudios> centros = new ArrayList<>();

		for(int i=0; i<result.getPropertyCount(); i++) {
			SoapObject aData = (SoapObject) result.getProperty(i);

			if(aData.getProperty("key").equals("centrosprofesor")) {
				for(int j = 0; j<((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
					// The key of each pair must already be an Integer object; a string key throws
					// ClassCastException. The value is converted with toString, so a null value
					// throws NullPointerException.
					CentroEstudios centro = new CentroEstudios(((Integer) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("key")).intValue(), ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value").toString());
					centros.add(centro);
				}
			}
		}

		return centros;
	}

    /**
     * Same pattern as mapListadoCentros, for the pairs under "asignaturascentro": an Integer key
     * becomes the Permiso id and the value's text becomes its name.
     */
    public ArrayList<Permiso> mapListadoPermisos(SoapObject result) {
        ArrayList<Permiso> permisos = new ArrayList<>();

        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);

            if(aData.getProperty("key").equals("asignaturascentro")) {
                for(int j = 0; j<((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
                    Permiso permiso = new Permiso(((Integer) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("key")).intValue(), ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value").toString());
                    permisos.add(permiso);
                }
            }
        }

        return permisos;
    }

    /**
     * Same pattern, for the pairs under "profesorescentro": each becomes a Profesor built from an
     * Integer key and the value's text.
     */
    public ArrayList<Profesor> mapListadoProfesores(SoapObject result) {
        ArrayList<Profesor> profesores = new ArrayList<>();

        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);

            if(aData.getProperty("key").equals("profesorescentro")) {
                for(int j = 0; j<((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
                    Profesor profesor = new Profesor(((Integer) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("key")).intValue(), ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value").toString());
                    profesores.add(profesor);
                }
            }
        }

        return profesores;
    }

    /**
     * Same pattern, for the pairs under "tarifascentro": each becomes a Tarifa built from an
     * Integer key and the value's text. If the key appears more than once, all occurrences are
     * appended.
     */
    public ArrayList<Tarifa> mapListadoTarifas(SoapObject result) {
        ArrayList<Tarifa> tarifas = new ArrayList<>();

        for(int i=0; i<result.getPropertyCount(); i++) {
            SoapObject aData = (SoapObject) result.getProperty(i);

            if(aData.getProperty("key").equals("tarifascentro")) {
                for(int j = 0; j<((SoapObject) aData.getProperty("value")).getPropertyCount(); j++) {
                    Tarifa tarifa = new Tarifa(((Integer) ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("key")).intValue(), ((SoapObject) ((SoapObject) aData.getProperty("value")).getProperty(j)).getProperty("value").toString());
                    tarifas.add(tarifa);
                }
            }
        }

        return tarifas;
    }

}
