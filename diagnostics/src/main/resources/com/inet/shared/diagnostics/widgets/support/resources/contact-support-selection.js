/* Contact support: check boxes for the data to include, with the options of configurable extensions. */
const BUILT_IN = ['general', 'logs', 'configuration', 'eventlogs'];

export function createSelection(el, config, Diag) {
  const items = BUILT_IN.map((key) => ({
    key, title: Diag.msg('support.data.' + key), description: Diag.msg('support.data.' + key + '.desc'),
    defaultSelected: key !== 'logs' || config.logFilesAvailable, disabled: key === 'general' || (key === 'logs' && !config.logFilesAvailable)
  })).concat(config.extensions || []);
  const inputs = {}, options = {};
  items.forEach((item) => {
    const box = Diag.el('input', { type: 'checkbox', value: item.key });
    box.checked = !!item.defaultSelected;
    box.disabled = !!item.disabled;
    inputs[item.key] = box;
    const row = Diag.el('div', { 'class': 'diag-check' }, Diag.el('label', {}, box, ' ', Diag.el('b', {}, item.title)),
      Diag.el('div', { 'class': 'diag-muted' }, item.description));
    if (item.key === 'logs' && !config.logFilesAvailable && config.loggingConfigurationUrl) {
      row.appendChild(Diag.el('a', { href: config.loggingConfigurationUrl }, Diag.msg('support.configure')));
    }
    if (item.configurationType) row.appendChild(options[item.key] = option(item, Diag));
    el.appendChild(row);
  });
  return {
    keys: () => Object.keys(inputs).filter((k) => inputs[k].checked),
    configs: () => {
      const result = {};
      Object.keys(options).forEach((k) => { if (inputs[k].checked) result[k] = { value: options[k].read() }; });
      return result;
    }
  };
}

// Input for the configuration of an extension (SELECT, MULTISELECT, TEXT, TEXTAREA, CHECKBOX).
function option(item, Diag) {
  const type = item.configurationType, opts = item.configurationOptions || [];
  let input;
  if (type === 'SELECT' || type === 'MULTISELECT') {
    input = Diag.el('select', type === 'MULTISELECT' ? { multiple: 'multiple' } : {});
    opts.forEach((o) => { const e = Diag.el('option', { value: o.value }, o.label); e.selected = o.defaultSelected; input.appendChild(e); });
  } else if (type === 'CHECKBOX') {
    input = Diag.el('input', { type: 'checkbox' });
    input.checked = item.configurationDefaultChecked;
  } else {
    input = Diag.el(type === 'TEXTAREA' ? 'textarea' : 'input', { placeholder: item.configurationPlaceholder || '' });
    input.value = item.configurationDefaultText || '';
  }
  const label = Diag.el('label', { 'class': 'diag-option' }, (item.configurationLabel || '') + ' ', input);
  label.read = () => type === 'CHECKBOX' ? input.checked
    : type === 'MULTISELECT' ? [...input.selectedOptions].map((o) => o.value) : input.value;
  return label;
}
